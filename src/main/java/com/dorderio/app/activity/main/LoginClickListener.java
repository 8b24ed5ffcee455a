/*
 * Handles two login-screen buttons, chosen by type: type 0 submits a password-reset request for
 * the typed email, and any other type opens the reset-password view.
 */
package com.dorderio.app.activity.main;

import android.view.View;

import okhttp3.FormBody;
import com.dorderio.app.network.FirestarterK;
import com.dorderio.app.utilities.UtilsKt;
import com.dorderio.certificates.R;
import com.dorderio.core.util.HelpersKt;
import com.dorderio.core.view.TextInputEditText;
import com.dorderio.core.util.Logger2;
import app.resources.ViewIds;

public final class LoginClickListener implements View.OnClickListener {
    public final int type;
    public final LoginActivity activity;

    public LoginClickListener(LoginActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override public final void onClick(View v) {
        switch (this.type) {
            case 0: {
                LoginActivity loginActivity = this.activity;
                int etEmail = ViewIds.etEmail;
                // Clears an earlier error first, so a now-valid address does not keep it.
                Logger2.clearError((TextInputEditText) loginActivity.findViewById(etEmail));
                String email = HelpersKt.trimmedText((TextInputEditText) loginActivity.findViewById(etEmail));
                // An invalid address only sets the field error; no request is made and no progress
                // is shown.
                if (UtilsKt.isEmail(email)) {
                    loginActivity.setProgressVisibility(View.VISIBLE);
                    FormBody.Builder params = new FormBody.Builder();
                    params.add("emailAddress", email);
                    params.add("submit", "");
                    params.add("app", "1");
                    FormBody body = params.build();
                    // Posts the form to the resetpassword endpoint with the email, an empty submit
                    // field and app set to 1; ForgotPasswordResponse gets the screen to handle the
                    // reply.
                    new FirestarterK<>(loginActivity, "resetpassword", body, null, true, false, null, false, false, false, false, null, new ForgotPasswordResponse(loginActivity), 4072);
                } else
                    Logger2.setErrorRes((TextInputEditText) loginActivity.findViewById(etEmail), R.string.please_enter_a_valid_email_address);
                return;
            }
            default: {
                LoginActivity loginActivity = this.activity;
                loginActivity.showResetPassword();
                return;
            }
        }
    }
}
