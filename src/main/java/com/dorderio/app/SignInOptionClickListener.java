/*
 * Dispatches a click by kind: 0 toggles a checkable button, 1 starts the update flow from a
 * ForceUpdateActivity, and any other kind starts Facebook sign-in through a SignIn. The target is
 * cast per kind, so a mismatched pair fails only when clicked.
 */
package com.dorderio.app;

import android.view.View;
import android.widget.CompoundButton;

import app.billing2.AnalyticsLogger;

import com.dorderio.app.utilities.CookiesKt;
import com.dorderio.app.utilities.UtilsKt;

public final class SignInOptionClickListener implements View.OnClickListener {

    public final int kind;
    public final Object target;

    public SignInOptionClickListener(Object obj, int kind) {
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
                ForceUpdateActivity forceUpdateActivity = (ForceUpdateActivity) this.target;
                UtilsKt.launchUpdate(forceUpdateActivity);
                return;
            default:
                SignIn signIn = (SignIn) this.target;
                // Consent is applied and the event logged on every click, even when canSignIn then
                // refuses; startSocialSignIn runs before the Facebook login call, which receives
                // the SignIn's callbacks.
                CookiesKt.applyPrivacyConsent(signIn.getActivity(), true);
                AnalyticsLogger.INSTANCE.logEventSimple("Sign in with FB", true, true);
                if (signIn.canSignIn()) {
                    signIn.startSocialSignIn();
                    UtilsKt.loginWithFacebook(signIn.getActivity(), signIn.getFbCallbacks());
                }
                return;
        }
    }
}
