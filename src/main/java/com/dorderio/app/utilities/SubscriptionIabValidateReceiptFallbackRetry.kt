/*
 * Retry callback that sends the same purchase, product details and cancelled and just-purchased
 * flags back to validateIabReceiptOnServer. It is the retry given to the generic validation error.
 */
package com.dorderio.app.utilities

import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails

class SubscriptionIabValidateReceiptFallbackRetry(
    private val iab: SubscriptionIab,
    private val purchase: Purchase,
    private val productDetails: SkuDetails?,
    private val cancelled: Boolean,
    private val justPurchased: Boolean
) : () -> Unit
{
    override fun invoke() {
        iab.validateIabReceiptOnServer(purchase, productDetails, cancelled, justPurchased)
    }
}
