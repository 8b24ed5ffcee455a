/*
 * Success callback for the online check: marks the product purchase successful on the helper.
 */
package com.dorderio.app.utilities

internal class UnlockFromOtherPaymentMethodSuccess(private val subscriptionIab: SubscriptionIab, private val product: String) : () -> Unit {
    override fun invoke() {
        subscriptionIab.run {
            onPurchaseSuccessful(product)
        }
    }
}
