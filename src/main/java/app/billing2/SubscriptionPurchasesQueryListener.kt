/*
 * Handles one purchases query for an inventory request. On success the matching purchases are
 * appended to a list shared with sibling listeners, and on failure the result is stored in
 * errorResult. Either way the shared completion check then runs with every loaded flag. All
 * coordination goes through the Ref holders and lists supplied by the creator, so each listener of
 * one requestId must receive the same instances.
 */
package app.billing2

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.SkuDetails
import com.dorderio.app.utilities.BillingHelper
import helpers.isSuccessful
import kotlin.jvm.internal.Ref

class SubscriptionPurchasesQueryListener(
    val purchases: ArrayList<Purchase>,
    val errorResult: Ref.ObjectRef<BillingResult?>,
    val subscriptionsLoaded: Ref.BooleanRef,
    val ignoredOrderIds: Set<String>,
    val oneOffSkus: List<String>?,
    val oneOffSkuDetailsLoaded: Ref.BooleanRef,
    val subscriptionSkuDetailsLoaded: Ref.BooleanRef,
    val oneOffPurchasesLoaded: Ref.BooleanRef,
    val billingHelper: BillingHelper,
    val requestId: Int,
    val skuDetails: ArrayList<SkuDetails>
) : PurchasesResponseListener {
    /**
     * Runs once per purchases query; whatever the outcome, it marks subscriptions as loaded so the
     * shared completion check can finish.
     */
    override fun onQueryPurchasesResponse(result: BillingResult, purchases: List<Purchase>) {
        // A failure overwrites errorResult, so when several queries fail only the last result
        // written remains.
        if (result.isSuccessful())
            synchronized(this.purchases) {
                // Drops ignored order ids; when oneOffSkus is null every purchase passes,
                // otherwise a purchase must carry at least one listed sku. The lock matters
                // because other listeners add to the same list.
                this.purchases += purchases.filter { it.orderId !in ignoredOrderIds && (oneOffSkus?.any { sku -> sku in it.skus } != false) }
            }
        else
            errorResult.element = result

        // Set even on failure, so the completion check never waits forever on a query that failed.
        subscriptionsLoaded.element = true
        // Receives the shared list, not the purchases argument, so the check sees every listener's
        // additions.
        BillingHelper.checkInventoryCompletion(
            requestId,
            billingHelper,
            this.purchases,
            skuDetails,
            oneOffSkuDetailsLoaded,
            subscriptionSkuDetailsLoaded,
            oneOffPurchasesLoaded,
            subscriptionsLoaded,
            errorResult
        )
    }
}
