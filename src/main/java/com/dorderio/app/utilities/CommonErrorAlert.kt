/*
 * Fills in an error alert: an OK button that only dismisses, plus a translate button when the
 * message is unlocalized and the device language isn't English.
 */
package com.dorderio.app.utilities

import org.jetbrains.anko.AlertBuilder

import com.dorderio.certificates.R

internal class CommonErrorAlert(private val handler: Stripe, private val message: String, private val notLocalized: Boolean) : (AlertBuilder<*>) -> Unit {
    override fun invoke(builder: AlertBuilder<*>) {
        if (notLocalized && getLocale().language != "en")
            builder.neutralPressed(R.string.translate, TranslateErrorAction(handler, message))

        builder.positiveButton(android.R.string.ok, PaymentDismissAction)
    }
}
