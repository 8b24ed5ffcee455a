package com.dorderio.app.utilities

import com.android.billingclient.api.Purchase

/**
 * Acknowledges the purchase with the billing helper, then finishes when no purchases remain.
 */
class SubscriptionIabAcknowledgeAction(
    private val iab: SubscriptionIab,
    private val purchase: Purchase
) : () -> Unit
{
    override fun invoke() {
        iab.requireBillingHelper().acknowledge(purchase, androidx.appcompat.graphics.drawable.a_2())
        iab.finishIfNoPurchases()
    }
}
