/*
 * Fills in the alert shown after a Google payment fails. It sets a positive Retry button that
 * restarts the purchase, then adds a Cancel button in the pro-plus default flow, or otherwise a
 * Fix positive button that opens network settings.
 */
package com.dorderio.app.utilities

import org.jetbrains.anko.AlertBuilder
import com.dorderio.certificates.R

internal class PayWithGoogleFailureDialog(private val subscriptionIab: SubscriptionIab, private val product: String) : (AlertBuilder<*>) -> Unit {
    override fun invoke(it: AlertBuilder<*>) {
        it.positiveButton(R.string.retry, RetryPayWithGoogle(subscriptionIab, product))

        if (subscriptionIab.isProPlusFlowDefault) {
            it.negativeButton(android.R.string.cancel, CancelDialogIgnore)
        } else {
            it.positiveButton(R.string.fix, PayWithGoogleFix(subscriptionIab))
        }
    }
}
