/*
 * Retry-button handler: once the helper's setup runs, it starts a purchase that pays with Google
 * for the same product.
 */
package com.dorderio.app.utilities

import android.content.DialogInterface

internal class RetryPayWithGoogle(private val subscriptionIab: SubscriptionIab, private val product: String) : (DialogInterface) -> Unit {
    override fun invoke(it: DialogInterface) {
        subscriptionIab.withSetup(RetryPayWithGoogleStart(subscriptionIab, product))
    }
}
