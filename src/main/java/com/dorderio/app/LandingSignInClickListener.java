package com.dorderio.app;

import android.view.View;

/**
 * Sign-in button on the landing screen; it does nothing when canSignIn is false.
 */
public final class LandingSignInClickListener implements View.OnClickListener {
    public final LandingActivity activity;

    public LandingSignInClickListener(LandingActivity landingActivity) {
        this.activity = landingActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        LandingActivity landingActivity = this.activity;
        int initialTag = LandingActivity.initialTag;
        if (SignIn.DefaultImpls.canSignIn(landingActivity)) {
            // The trailing 6 is passed to startSignIn alongside its explicit arguments, as the
            // other sign-in calls here do.
            SignIn.DefaultImpls.startSignIn(landingActivity, true, null, null, new LandingActivity$onCreate$13$1(landingActivity), 6);
        }
    }
}
