package com.dorderio.app.utilities

import android.view.View
import org.jetbrains.anko.AlertBuilder

/**
 * Adds an OK button to the alert and hides the loading indicator.
 */
internal class SocialNetworkAuthenticatorAlertConfig(private val authenticator: SocialNetworkAuthenticator) : (AlertBuilder<*>) -> Unit {
    override fun invoke(alert: AlertBuilder<*>) {
        // Any click dismisses the alert; the listener adds no behaviour of its own.
        alert.positiveButton(android.R.string.ok, SocialNetworkAuthenticatorAlertDismiss)
        authenticator.setLoadingVisibility(View.GONE)
    }
}
