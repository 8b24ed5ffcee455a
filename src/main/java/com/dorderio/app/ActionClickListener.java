/*
 * Routes a click to one of three actions, chosen by the kind code fixed at construction, after
 * casting the target object to the type that kind expects. Kind 0 flips a checkable button, kind 1
 * opens a workspace log-in dialog on a LandingActivity, and any other kind starts Google sign-in
 * through a SignIn. A target whose type does not match its kind fails with a ClassCastException
 * only when the click arrives, not when the listener is built.
 */
package com.dorderio.app;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.dorderio.app.utilities.CookiesKt;
import com.dorderio.app.utilities.test.landing;
import com.dorderio.certificates.R;
import com.dorderio.core.util.AppCompatDialogsKt;
import com.dorderio.core.util.HelpersKt;

import app.billing2.AnalyticsLogger;

import ui.DialogClickListener;

import app.util.Prefs;

public final class ActionClickListener implements View.OnClickListener {

    /**
     * Selects the branch in onClick; every value other than 0 and 1 falls through to the sign-in
     * branch.
     */
    public final int kind;
    public final Object target;

    public ActionClickListener(Object obj, int kind) {
        this.kind = kind;
        this.target = obj;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                CompoundButton compoundButton = (CompoundButton) this.target;
                compoundButton.setChecked(!compoundButton.isChecked());
                return;
            case 1:
                LandingActivity landingActivity = (LandingActivity) this.target;
                View layout = HelpersKt.inflateActivityLayout(landingActivity, R.layout.dialog_sso_log_in);
                View workspaceField = layout.findViewById(R.id.etWorkspaceUrl);
                EditText editText = (EditText) workspaceField;
                View goBack = layout.findViewById(R.id.bGoBack);
                View logInViaSso = layout.findViewById(R.id.bLogInViaSso);
                View progress = layout.findViewById(R.id.progressMain);
                // The dialog is built around the inflated layout with the workspace log-in title
                // and shown with the three button text keys; the button wiring below runs only
                // when a dialog comes back non-null.
                AlertDialog dialog = AppCompatDialogsKt.showAlertDialog(AppCompatDialogsKt.alertCompatCustom(landingActivity, R.string.log_in_workspace, layout, null, null), "popup.button.ok", "popup.button.cancel", "popup.button.cancel");
                if (dialog != null) {
                    landing.ssoLogIn.button.logInViaSso.INSTANCE.set(logInViaSso);
                    landing.ssoLogIn.button.goBack.INSTANCE.set(goBack);
                    // Prefills the URL field with the workspace stored under this preference key;
                    // with nothing stored the field keeps its inflated text.
                    String workspace = Prefs.getPreferences(null).getString("userPrefsKeySsoWorkspace", null);
                    if (workspace != null) {
                        editText.setText(workspace);
                    }
                    goBack.setOnClickListener(new DialogClickListener(dialog, 0));
                    // The SSO button gets the field, the activity, the progress view and the
                    // dialog, so the workspace is read from the field at click time rather than
                    // now.
                    logInViaSso.setOnClickListener(new SsoUrlClickListener(editText, landingActivity, progress, dialog));
                }
                return;
            default:
                SignIn signIn = (SignIn) this.target;
                // Consent is applied and the event logged on every click, even when canSignIn then
                // refuses; startSocialSignIn runs before the client launches its sign-in flow on
                // the activity.
                CookiesKt.applyPrivacyConsent(signIn.getActivity(), true);
                AnalyticsLogger.INSTANCE.logEventSimple("Sign in with Google", true, true);
                if (signIn.canSignIn()) {
                    signIn.startSocialSignIn();
                    signIn.getGoogleClient().startSignIn(signIn.getActivity());
                }
                return;
        }
    }
}
