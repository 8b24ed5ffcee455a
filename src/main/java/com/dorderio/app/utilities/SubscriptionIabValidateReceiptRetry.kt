/*
 * Retry callback that runs validateIabReceiptOnServer again with its captured purchase, details
 * and flags. The unlock result handler passes it to showValidationError.
 */
package com.dorderio.app.utilities

import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails

class SubscriptionIabValidateReceiptRetry(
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
