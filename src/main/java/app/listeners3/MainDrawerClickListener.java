/*
 * Click handler for the main screen: type 0 opens the navigation drawer, and any other type opens
 * settings through the same helper used by the main-screen click listener.
 */
package app.listeners3;

import android.view.Gravity;
import android.view.View;

import com.dorderio.app.activity.main.MainActivity;
import com.dorderio.app.utilities.UtilsKt;
import com.dorderio.core.activity.DrawerActivity;
import kotlin.jvm.internal.Intrinsics;

public final class MainDrawerClickListener implements View.OnClickListener {

    public final int type;

    public final MainActivity activity;

    public MainDrawerClickListener(MainActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.type) {
            case 0: {
                // drawerLayout is read through the DrawerActivity supertype and must already be
                // set when the click arrives.
                DrawerActivity drawerActivity = this.activity;
                int none = MainActivity.none;
                Intrinsics.checkNotNullParameter(drawerActivity, "this$0");
                // The drawer opens from the layout-direction start edge.
                drawerActivity.drawerLayout.openDrawer(Gravity.START);
                return;
            }
            default: {
                MainActivity mainActivity = this.activity;
                int none = MainActivity.none;
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                UtilsKt.openSettings(mainActivity);
                return;
            }
        }
    }
}
