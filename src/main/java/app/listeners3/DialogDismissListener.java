/*
 * Dismiss handler with two behaviours chosen by kind: kind 0 cancels the OkHttp call held in
 * target, and any other kind clears the editor's current dialog reference.
 */
package app.listeners3;

import android.content.DialogInterface;

import com.dorderio.app.activity.main.DesignEditorActivity;
import okhttp3.Call;

public final class DialogDismissListener implements DialogInterface.OnDismissListener {
    public final int kind;
    /**
     * Either a Call or a DesignEditorActivity, matching kind; a mismatch fails at the cast.
     */
    public final Object target;

    public DialogDismissListener(Object o, int i) {
        this.kind = i;
        this.target = o;
    }

    @Override
    public final void onDismiss(DialogInterface it) {
        switch (this.kind) {
            case 0:
                Call task = (Call) this.target;
                // A null call is allowed and is ignored.
                if (task != null) {
                    task.cancel();
                }
                return;
            default:
                DesignEditorActivity designEditorActivity = (DesignEditorActivity) this.target;
                designEditorActivity.currentDialog = null;
                return;
        }
    }
}
