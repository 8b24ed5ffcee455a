/*
 * Dispatches focus changes by mode to one of several targets. Mode 0 hides the keyboard when an
 * ElementPicker's field loses focus and tells the toolbar activity that it is hidden. Mode 1
 * forwards to ProjectOptions' own handler, and mode 2 saves a VideoOptions project name on focus
 * loss. Modes 3 to 5 and any higher value forward to static focus handlers on Stripe card views.
 * Gaining focus does nothing in modes 0 and 2.
 */
package app.editor;

import android.app.Activity;
import android.view.View;

import com.dorderio.app.fragments.editor.ElementPicker;
import com.dorderio.app.utilities.UtilsKt;
import com.dorderio.app.widget.ProjectOptions;
import com.dorderio.app.widget.VideoOptions;
import com.dorderio.core.activity.ToolbarActivity;
import com.stripe.android.view.CardFormView;
import com.stripe.android.view.CardInputWidget;
import com.stripe.android.view.CardMultilineWidget;
import com.stripe.android.view.CountryTextInputLayout;

import kotlin.jvm.internal.Intrinsics;
import app.search.FragmentUtils;
import app.util.ThemeUtils;

public final class PickerFocusChangeListener implements View.OnFocusChangeListener {
    public final int mode;
    public final Object target;

    public PickerFocusChangeListener(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        switch (mode) {
            case 0:
                ElementPicker elementPicker = (ElementPicker) target;
                Intrinsics.checkNotNullParameter(elementPicker, "this$0");
                boolean activityAlive = false;
                if (!hasFocus) {
                    Activity activity = elementPicker.getActivity();
                    // Keyboard work is skipped when the picker has no activity or its activity is
                    // already destroyed.
                    if (activity != null && !activity.isDestroyed()) {
                        activityAlive = true;
                    }
                    if (activityAlive) {
                        // The keyboard is hidden for the view that lost focus, so that view must
                        // not be null.
                        Intrinsics.checkNotNullExpressionValue(view, "v");
                        ThemeUtils.hideViewKeyboard(view);
                        ToolbarActivity toolbarActivity = FragmentUtils.getToolbarActivity(elementPicker);
                        if (toolbarActivity != null) {
                            // Runs after hideViewKeyboard, so the activity is told only once the
                            // keyboard has been hidden.
                            UtilsKt.onKeyboardHidden(toolbarActivity, false, 3);
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            case 1:
                ProjectOptions.onProjectNameFocusChange((ProjectOptions) target, view, hasFocus);
                return;
            case 2:
                int i2 = VideoOptions.DEFAULT_FLAGS;
                VideoOptions videoOptions = (VideoOptions) target;
                Intrinsics.checkNotNullParameter(videoOptions, "this$0");
                if (!hasFocus) {
                    // Saved on every focus loss, so leaving the name field commits whatever it
                    // holds.
                    videoOptions.saveProjectName();
                    return;
                }
                return;
            case 3:
                CardFormView.a((CardFormView) target, view, hasFocus);
                return;
            case 4:
                CardInputWidget.d((CardInputWidget) target, view, hasFocus);
                return;
            case 5:
                CardMultilineWidget.d((CardMultilineWidget) target, view, hasFocus);
                return;
            default:
                // Every mode above 5 lands here and is cast to CountryTextInputLayout.
                CountryTextInputLayout.b((CountryTextInputLayout) target, view, hasFocus);
                return;
        }

    }
}
