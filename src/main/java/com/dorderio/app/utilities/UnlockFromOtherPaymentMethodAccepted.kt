/*
 * Dialog handler that marks the product purchase successful on the helper, the same as the success
 * callback does.
 */
package com.dorderio.app.utilities

import android.content.DialogInterface

internal class UnlockFromOtherPaymentMethodAccepted(private val subscriptionIab: SubscriptionIab, private val product: String) : (DialogInterface) -> Unit {
    override fun invoke(it: DialogInterface) {
        subscriptionIab.run {
            onPurchaseSuccessful(product)
        }
    }
}
