/*
 * Middle retry step: starts a purchase whose action pays with Google for the product.
 */
package com.dorderio.app.utilities

internal class RetryPayWithGoogleStart(private val subscriptionIab: SubscriptionIab, private val product: String) : () -> Unit {
    override fun invoke() {
        subscriptionIab.startPurchase(RetryPayWithGoogleAction(subscriptionIab, product))
    }
}
