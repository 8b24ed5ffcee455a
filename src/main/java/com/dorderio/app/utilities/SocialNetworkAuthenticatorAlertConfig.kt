package com.dorderio.app.utilities

import android.view.View
import ca.a_2

/**
 * Adds an OK button to the alert and hides the loading indicator.
 */
internal class SocialNetworkAuthenticatorAlertConfig(private val authenticator: SocialNetworkAuthenticator) : (a_2<*>) -> Unit {
    override fun invoke(alert: a_2<*>) {
        // Any click dismisses the alert; the listener adds no behaviour of its own.
        alert.i(android.R.string.ok, SocialNetworkAuthenticatorAlertDismiss)
        authenticator.setLoadingVisibility(View.GONE)
    }
}
