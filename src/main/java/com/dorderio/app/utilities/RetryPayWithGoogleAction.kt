/*
 * Last step of the retry chain: pays with Google for the product.
 */
package com.dorderio.app.utilities

internal class RetryPayWithGoogleAction(private val subscriptionIab: SubscriptionIab, private val product: String) : () -> Unit {
    override fun invoke() {
        subscriptionIab.payWithGoogle(product)
    }
}
