/*
 * Dismisses its dialog through dismissSafely on click. The type is stored, but both branches do
 * the same thing, so every type value behaves alike.
 */
package app.resources;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.dorderio.core.util.HelpersKt;

public final class DismissDialogOnClick implements View.OnClickListener {
    public final int type;
    public final AlertDialog dialog;

    public DismissDialogOnClick(AlertDialog alertDialog, int i) {
        this.type = i;
        this.dialog = alertDialog;
    }

    @Override
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                HelpersKt.dismissSafely(this.dialog);
                return;
            default:
                HelpersKt.dismissSafely(this.dialog);
                return;
        }
    }
}
