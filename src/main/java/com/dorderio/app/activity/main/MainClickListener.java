/*
 * Handles two main-screen clicks, chosen by type: type 0 shows progress, asks the screen to show
 * the available credit and closes the drawer; any other type opens the SETUP_LEAD dialog.
 */
package com.dorderio.app.activity.main;

import android.view.View;

import com.dorderio.app.DialogScreen;
import com.dorderio.app.utilities.UtilsKt;
import com.dorderio.core.activity.ToolbarActivity;

public final class MainClickListener implements View.OnClickListener {
    public final int type;
    public final MainActivity activity;

    public MainClickListener(MainActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override public final void onClick(View it) {
        switch (this.type) {
            case 0: {
                MainActivity mainActivity = this.activity;
                // Progress turns visible before showAvailableCredit is called, and the drawer
                // closes after it.
                mainActivity.setProgressVisibility(View.VISIBLE);
                mainActivity.showAvailableCredit();
                mainActivity.closeDrawerIfOpen();
                return;
            }
            default: {
                MainActivity mainActivity = this.activity;
                ToolbarActivity.showDialog(mainActivity, DialogScreen.SETUP_LEAD);
                return;
            }
        }
    }
}
