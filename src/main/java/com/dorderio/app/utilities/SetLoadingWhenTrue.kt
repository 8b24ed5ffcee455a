/*
 * Boolean callback that sets the helper loading on true; false leaves it unchanged.
 */
package com.dorderio.app.utilities

internal class SetLoadingWhenTrue(private val subscriptionIab: SubscriptionIab) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        if (it)
            subscriptionIab.isLoading = true
    }
}
