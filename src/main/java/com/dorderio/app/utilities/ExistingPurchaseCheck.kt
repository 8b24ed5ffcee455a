/*
 * Updates the SubscriptionIab state from a fresh product and purchase list, then either processes
 * one existing purchase or ends the purchase flow. Product details are stored, purchases are
 * mapped and filtered into payment products, and purchases to replace are collected. One purchase
 * is then chosen: first an auto-renewing one matching hasPlan 1, then hasPlan 0, else one with a
 * credit SKU. If one is found and isNotLoggedIn() holds, it goes to processPurchase; otherwise the
 * callback runs and any pending item action may run.
 */
package com.dorderio.app.utilities

import app.billing2.Defaults
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import plans.hasPlan
import app.util.Prefs
import com.dorderio.core.util.Logger2

/**
 * Processes the purchases found when verifying existing purchases.
 */
internal class ExistingPurchaseCheck(private val iab: SubscriptionIab, private val andDo: (() -> Unit)?) : Function2<List<SkuDetails>, List<Purchase>, Unit> {

    override fun invoke(productDetails: List<SkuDetails>, purchases: List<Purchase>) {
        // Details are replaced and the check start is signalled only outside an active purchase,
        // so a running flow keeps its state.
        if (!iab.isPurchasing) {
            iab.onCheckStart()
            iab.setProductDetails(productDetails)
        }

        iab.setPaymentProducts(purchases.asSequence()
            .map(PaymentProductMapper(iab))
            .filter(PaymentProductFilter)
            .toList()
        )

        // A purchase is queued when its order is cancelled or on hold, or when a plan flag and IAB
        // are enabled and none of its SKUs has a current pro yearly or monthly prefix.
        val purchasesToReplace = mutableListOf<Purchase>()
        for (p in purchases)
            if (
                p.orderId.let { it in iab.cancelledOrderIds || it in iab.accountHoldOrderIds } ||
                (
                    (iab.isLifetimeOwned || isProPlan() || isTeamPlan() || isPdfPlan()) &&
                    isIabEnabled() &&
                    p.skus.all {
                        // substringBeforeLast('.') turns "com.dorderio.pro.yearly.2" into
                        // "com.dorderio.pro.yearly", so every numbered variant matches.
                        !it.startsWith("com.dorderio.pro.yearly.2".substringBeforeLast('.')) &&
                        !it.startsWith("com.dorderio.pro.monthly.2".substringBeforeLast('.'))
                    }
                )
            ) {
                purchasesToReplace += p
            }
        iab.purchasesToReplace = purchasesToReplace

        // Choose the autorenewing preferred plan
        var purchase = purchases.firstOrNull { p -> p.isAutoRenewing && hasPlan(1, p) && (!iab.isLifetimeOwned || p.skus.any { Defaults.paymentSkus.contains(it) }) }
            ?: purchases.firstOrNull { p -> p.isAutoRenewing && hasPlan(0, p) && (!iab.isLifetimeOwned || p.skus.any { Defaults.paymentSkus.contains(it) }) }

        // Otherwise any purchase with a matching SKU, preferring ones that were not cancelled
        if (purchase == null) {
            purchase =
                purchases.firstOrNull { p -> p.orderId !in iab.cancelledOrderIds && p.skus.any { it.isCreditPurchaseSku() } }
                    ?: purchases.firstOrNull { p -> p.skus.any { it.isCreditPurchaseSku() } }
        }

        if (purchase != null && isNotLoggedIn()) {
            Logger2.info("${iab.logName} found existing purchase")
            val purchaseWasCancelled = purchase.orderId in iab.cancelledOrderIds

            if (purchaseWasCancelled)
                Prefs.remove(getPrefsName(), "prefsKeyCancelledInApp")

            // Every order ID is stored, not only the chosen one.
            Prefs.putStringSet(getPrefsName(), "prefsKeyOrderIds", purchases.map { it.orderId }.toSet())
            // Details come from the first SKU that has known details, or null if none has any.
            iab.processPurchase(purchase, purchase.skus.mapNotNull { iab.getSkuDetails(it) }.firstOrNull(), purchaseWasCancelled)
        } else {
            Logger2.info("${iab.logName} no existing purchases")
            iab.refreshSubscriptionState()
            andDo?.invoke()

            iab.finishPurchaseFlow()

            // The intent extra and item name are cleared before running, so the same item is not
            // run again, and the return skips the PDF refresh.
            iab.activity?.itemName?.let { itemName ->
                if (productDetails.any { it.sku == itemName }) {
                    iab.activity?.itemName = null
                    iab.activity?.intent?.removeExtra("item")
                    iab.runPendingAction(itemName)
                    return
                }
            }

            if (isPdfPlan() && purchases.any { p ->
                    p.skus.any {
                        it.startsWith("com.dorderio.pdf.yearly.3".substringBeforeLast('.')) &&
                        !it.startsWith("com.dorderio.pdf.yearly.discount.1".substringBeforeLast('.'))
                    }
                })
                iab.refreshUi()
        }
    }

    /**
     * With lifetime owned, only Defaults.paymentSkus count; otherwise any SKU not starting with
     * "credits" counts.
     */
    private fun String.isCreditPurchaseSku() =
        if (iab.isLifetimeOwned) Defaults.paymentSkus.contains(this) else !this.startsWith("credits.1.1".substringBefore('.'))
}
