package com.dorderio.app.utilities

import android.view.View
import ca.a_2

/**
 * Adds an OK button to the alert and hides the loading indicator.
 */
internal class SocialNetworkAuthenticatorRequestAlertConfig(private val authenticator: SocialNetworkAuthenticator) : (a_2<*>) -> Unit {
    override fun invoke(alert: a_2<*>) {
        // Any click dismisses the alert; the loading indicator is hidden at once when the alert is
        // configured.
        alert.i(android.R.string.ok, SocialNetworkAuthenticatorRequestDismiss)
        authenticator.setLoadingVisibility(View.GONE)
    }
}
