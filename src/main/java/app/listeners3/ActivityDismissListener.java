/*
 * Reacts to a dialog being dismissed in one of three ways, chosen by kind, and casts the stored
 * activity to the type that branch expects. Kind 0 clears the editor's current dialog reference.
 * Kind 1 strips the print extras from the editor's intent. Any other value logs the user out from
 * the settings screen.
 */
package app.listeners3;

import android.content.DialogInterface;

import com.dorderio.app.activity.main.DesignEditorActivity;
import com.dorderio.app.activity.main.SettingsActivity;
import com.dorderio.app.utilities.CookiesKt;
import com.dorderio.app.utilities.LogOutFlow;
import com.dorderio.core.activity.ToolbarActivity;

public final class ActivityDismissListener implements DialogInterface.OnDismissListener {
    /**
     * 0 and 1 need a DesignEditorActivity and every other value needs a SettingsActivity, or the
     * cast in onDismiss throws ClassCastException.
     */
    public final int kind;
    public final ToolbarActivity activity;

    public ActivityDismissListener(ToolbarActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        switch (this.kind) {
            case 0:
                DesignEditorActivity designEditorActivity = (DesignEditorActivity) this.activity;
                designEditorActivity.currentDialog = null;
                return;
            case 1:
                DesignEditorActivity editorActivity = (DesignEditorActivity) this.activity;
                // Both keys are removed together, so the intent no longer carries either extra
                // once the dialog closes; removing a key that is absent has no effect.
                editorActivity.getIntent().removeExtra("argPrintRepairProject");
                editorActivity.getIntent().removeExtra("argPrintPages");
                return;
            default:
                SettingsActivity settingsActivity = (SettingsActivity) this.activity;
                CookiesKt.logOut(settingsActivity, LogOutFlow.ACTIVE, true);
                return;
        }
    }
}
