/*
 * Builds the product id lists for an inventory query that checks existing purchases, and passes
 * andDo to both callbacks given to queryInventory.
 */
package com.dorderio.app.utilities

import app.billing2.Defaults

internal class VerifyExistingPurchase(private val subscriptionIab: SubscriptionIab, private val andDo: () -> Unit): () -> Unit {
    override fun invoke() {
        val querySkuDetailsIds =
            subscriptionIab.run {
                // While purchasing, both lists are null. Otherwise a video or pro lifetime unlock
                // picks a single one-time product id, and prepareInventoryQuery runs once for each
                // list that is built.
                if (!isPurchasing)
                    when {
                        isVideoLifetimeUnlocked -> listOf("com.dorderio.video.lifetime.1")
                        isProLifetimeUnlocked -> listOf("pro.lifetime.1")
                        else -> null
                    }?.also { prepareInventoryQuery() }
                else
                    null
            }

        val querySubsDetailsIds =
            subscriptionIab.run {
                if (!isPurchasing)
                    Defaults.subscriptionSkus().also { prepareInventoryQuery() }
                else
                    null
            }

        // Null lists are handed to queryInventory as they are, so a purchase in progress queries
        // with neither list.
        subscriptionIab.queryInventory(querySkuDetailsIds, querySubsDetailsIds, SubscriptionIabVerifyCallback(andDo), ExistingPurchaseCheck(subscriptionIab, andDo))
    }
}
