/*
 * Finishes the owning activity when a dialog is dismissed, casting it according to type: 0 to
 * FileHandlerActivity, 1 to PleaseUpdateActivity, and any other value to RedirectActivity. The
 * type must match the activity passed in, or the dismiss throws ClassCastException.
 */
package app.resources;

import android.content.DialogInterface;

import com.dorderio.app.FileHandlerActivity;
import com.dorderio.app.PleaseUpdateActivity;
import com.dorderio.app.RedirectActivity;
import com.dorderio.core.activity.ToolbarActivity;

public final class FinishActivityOnDismiss implements DialogInterface.OnDismissListener {
    public final int type;
    public final ToolbarActivity activity;

    public FinishActivityOnDismiss(ToolbarActivity toolbarActivity, int i) {
        this.type = i;
        this.activity = toolbarActivity;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        switch (this.type) {
            case 0:
                ((FileHandlerActivity) this.activity).finish();
                return;
            case 1:
                ((PleaseUpdateActivity) this.activity).finish();
                return;
            default:
                ((RedirectActivity) this.activity).finish();
                return;
        }
    }
}
