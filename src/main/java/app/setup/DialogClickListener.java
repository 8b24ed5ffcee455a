/*
 * Dialog button listener whose behaviour is chosen by a type fixed at construction. Types 0, 1 and
 * 2 return without acting, and every other type dismisses the dialog explicitly.
 */
package app.setup;

import android.content.DialogInterface;

import com.stripe.android.view.AlertDisplayer;

public final class DialogClickListener
        implements DialogInterface.OnClickListener {
    public final int type;

    public DialogClickListener(int type) {
        this.type = type;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        switch (type) {
            // These buttons need no action besides closing the dialog.
            case 0:
                return;
            case 1:
                return;
            case 2:
                return;
            // Reached by every type outside 0 to 2, including negative values.
            default:
                dialogInterface.dismiss();
                return;
        }
    }
}
