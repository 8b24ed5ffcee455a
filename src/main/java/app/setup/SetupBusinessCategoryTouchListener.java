/*
 * Opens the business category picker dialog when the user lifts a finger on the business setup
 * screen's touched view, provided the screen has a toolbar activity.
 */
package app.setup;

import android.view.MotionEvent;
import android.view.View;

import app.search.FragmentUtils;
import com.dorderio.app.DialogScreen;
import com.dorderio.app.fragments.tour.SetupBusiness;
import com.dorderio.core.activity.ToolbarActivity;

import kotlin.jvm.internal.Intrinsics;

public final class SetupBusinessCategoryTouchListener
        implements View.OnTouchListener {
    public final SetupBusiness setupBusiness;

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        SetupBusiness setupBusiness = this.setupBusiness;
        Intrinsics.checkNotNullParameter(setupBusiness, "this$0");
        // Only ACTION_UP opens the picker, so a single touch gesture opens it at most once.
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            ToolbarActivity activity = FragmentUtils.getToolbarActivity(setupBusiness);
            if (activity != null) {
                ToolbarActivity.showDialog(activity, DialogScreen.BUSINESS_CATEGORY_PICKER);
            }
        }
        // Returning true consumes every event, including down and move events, so the view's
        // default touch handling never runs.
        return true;
    }

    public SetupBusinessCategoryTouchListener(SetupBusiness setupBusiness) {
        this.setupBusiness = setupBusiness;
    }
}
