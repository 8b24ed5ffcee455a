/*
 * Check for one purchase: if any SKU contains ".pro.", isProSubscriber() decides; otherwise
 * isSubscriber() does.
 */
package com.dorderio.app.utilities

import com.android.billingclient.api.Purchase

class SubscriptionIabHasProPurchaseCheck(
    private val purchase: Purchase,
) : () -> Boolean
{
    override fun invoke() = if (purchase.skus.any { it.contains(".pro.") }) isProSubscriber() else isSubscriber()
}
