/*
 * Click listener for two dialogs, where variant decides how the untyped first and second values
 * are read. Variant 0 reads them as the sign-in screen and an email, starts a password reset and
 * dismisses the dialog. Any other variant reads them as an input field and a submit callback, and
 * hands both, with the dialog, to the shared input-submission helper.
 */
package app.resources;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.dorderio.app.SignIn;
import com.dorderio.core.util.AppCompatDialogsKt;
import com.dorderio.core.util.HelpersKt;

import kotlin.jvm.functions.Function1;

public final class DialogClickHandler implements View.OnClickListener {
    public final AlertDialog dialog;
    public final int variant;
    public final Object first;
    public final Object second;

    public DialogClickHandler(Object first, Object second, AlertDialog dialog, int variant) {
        this.variant = variant;
        this.first = first;
        this.second = second;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        switch (this.variant) {
            case 0:
                SignIn signIn = (SignIn) this.first;
                String str = (String) this.second;
                AlertDialog alertDialog = this.dialog;
                // A null email is sent as an empty string. This passes false where
                // DialogSubmitClickListener passes true, which is the only difference between the
                // two paths.
                signIn.startPasswordReset(str == null ? "" : str, false);
                HelpersKt.dismissSafely(alertDialog);
                return;
            default:
                EditText et = (EditText) this.first;
                Function1 onSubmit = (Function1) this.second;
                AlertDialog alertDialog2 = this.dialog;
                AppCompatDialogsKt.submitInput(et, onSubmit, alertDialog2);
                return;
        }
    }
}
