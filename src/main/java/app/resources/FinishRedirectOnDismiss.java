/*
 * Finishes the activity when a dialog is dismissed. Types 0 and 1 both cast it to
 * RedirectActivity, and any other value casts it to ImageOverlayRedirectActivity. An activity of
 * another class for its type makes the dismiss throw ClassCastException.
 */
package app.resources;

import android.content.DialogInterface;

import com.dorderio.app.ImageOverlayRedirectActivity;
import com.dorderio.app.RedirectActivity;
import com.dorderio.core.activity.ToolbarActivity;

public final class FinishRedirectOnDismiss implements DialogInterface.OnDismissListener {
    public final int type;
    public final ToolbarActivity activity;

    public FinishRedirectOnDismiss(ToolbarActivity toolbarActivity, int i) {
        this.type = i;
        this.activity = toolbarActivity;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        switch (this.type) {
            case 0:
                ((RedirectActivity) this.activity).finish();
                return;
            case 1:
                ((RedirectActivity) this.activity).finish();
                return;
            default:
                ((ImageOverlayRedirectActivity) this.activity).finish();
                return;
        }
    }
}
