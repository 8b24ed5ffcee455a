/*
 * Starts a password reset on the sign-in screen for the stored email when the button is clicked,
 * then dismisses the dialog.
 */
package app.resources;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.dorderio.app.SignIn;
import com.dorderio.core.util.HelpersKt;

public final class DialogSubmitClickListener implements View.OnClickListener {
    public final AlertDialog dialog;
    public final String email;
    public final SignIn signIn;

    public DialogSubmitClickListener(SignIn signIn, String email, AlertDialog dialog) {
        this.signIn = signIn;
        this.email = email;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        SignIn signIn = this.signIn;
        String str = this.email;
        AlertDialog alertDialog = this.dialog;
        // A null email becomes an empty string. The true flag is all that sets this apart from
        // variant 0 of DialogClickHandler.
        signIn.startPasswordReset(str == null ? "" : str, true);
        HelpersKt.dismissSafely(alertDialog);
    }
}
