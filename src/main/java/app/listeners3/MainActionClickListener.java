/*
 * Click handler whose behaviour depends on kind: 0 and any value other than 1 log a tracking event
 * with a zero value, while 1 turns the click into a long click on the same view.
 */
package app.listeners3;

import android.view.View;

import app.picker.Helpers;

public final class MainActionClickListener implements View.OnClickListener {
    // Selects which of the shared click handlers runs
    public final int kind;

    public MainActionClickListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onClick(View it) {
        switch (this.kind) {
            case 0:
                Helpers.trackEvent("cmdFabPressed", 0L);
                return;
            case 1:
                // Forwards to the view's long-click handling, so a tap does what a long press
                // does.
                it.performLongClick();
                return;
            default:
                Helpers.trackEvent("cmdHidePullOutPicker", 0L);
                return;
        }
    }
}
