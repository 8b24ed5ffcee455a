/*
 * Predicate that matches a purchase whose order ID is in the subscription helper's account-hold
 * set.
 */
package com.dorderio.app.utilities

import com.android.billingclient.api.Purchase

class SubscriptionIabAccountHoldPredicate(
    private val iab: SubscriptionIab
) : (Purchase) -> Boolean
{
    override fun invoke(purchase: Purchase) = iab.accountHoldOrderIds.contains(purchase.orderId)
}
