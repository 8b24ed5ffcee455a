package com.dorderio.app.utilities

import android.view.View
import org.jetbrains.anko.AlertBuilder

/**
 * Adds an OK button to the alert and hides the loading indicator.
 */
internal class SocialNetworkAuthenticatorRequestAlertConfig(private val authenticator: SocialNetworkAuthenticator) : (AlertBuilder<*>) -> Unit {
    override fun invoke(alert: AlertBuilder<*>) {
        // Any click dismisses the alert; the loading indicator is hidden at once when the alert is
        // configured.
        alert.positiveButton(android.R.string.ok, SocialNetworkAuthenticatorRequestDismiss)
        authenticator.setLoadingVisibility(View.GONE)
    }
}
