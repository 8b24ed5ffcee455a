/*
 * Deferred call that forwards to the helper's finishIfNoPurchases.
 */
package com.dorderio.app.utilities

internal class FinishIfNoPurchases(private val subscriptionIab: SubscriptionIab) : () -> Unit {
    override fun invoke() {
        subscriptionIab.finishIfNoPurchases()
    }
}
