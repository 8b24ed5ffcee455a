/*
 * Acknowledges one purchase through the billing helper, then asks the subscription helper to
 * finish if no purchases remain.
 */
package com.dorderio.app.utilities

import app.common.MapUtils
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.Purchase

class SubscriptionIabAcknowledgeAction(
    private val iab: SubscriptionIab,
    private val purchase: Purchase
) : () -> Unit
{
    override fun invoke() {
        iab.requireBillingHelper().acknowledgePurchase(purchase, AcknowledgePurchaseResponseListener { MapUtils.isSuccess(it) })
        // Called without waiting for the acknowledgement listener.
        iab.finishIfNoPurchases()
    }
}
