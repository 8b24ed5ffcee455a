/*
 * Lets a LandingActivity continue as a guest when clicked, passing true, but only while its
 * canSignIn check allows it; otherwise the click does nothing.
 */
package com.dorderio.app;

import android.view.View;

public final class LandingSignInClickListener implements View.OnClickListener {
    public final LandingActivity activity;

    public LandingSignInClickListener(LandingActivity landingActivity) {
        this.activity = landingActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        LandingActivity landingActivity = this.activity;
        // A sign-in started from here goes on as a guest
        if (landingActivity.canSignIn()) {
            landingActivity.continueAsGuest(true);
        }
    }
}
