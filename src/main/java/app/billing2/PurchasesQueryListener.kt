/*
 * Handles the purchases query in the shared inventory load. It filters the returned purchases into
 * the shared list, marks its flag and runs the completion check that the SKU details listeners
 * also run.
 */
package app.billing2

import app.common.MapUtils
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.SkuDetails
import com.dorderio.app.utilities.BillingHelper
import kotlin.jvm.internal.Ref

class PurchasesQueryListener(
    private val purchases: ArrayList<Purchase>,
    private val errorResult: Ref.ObjectRef<BillingResult?>,
    private val oneOffPurchasesLoaded: Ref.BooleanRef,
    private val ignoredOrderIds: Set<String>,
    private val skus: List<String>?,
    private val oneOffSkuDetailsLoaded: Ref.BooleanRef,
    private val subscriptionSkuDetailsLoaded: Ref.BooleanRef,
    private val subscriptionsLoaded: Ref.BooleanRef,
    private val billingHelper: BillingHelper,
    private val _step: Int,
    private val skuDetails: ArrayList<SkuDetails>
) : PurchasesResponseListener {

    override fun onQueryPurchasesResponse(result: BillingResult, purchases: List<Purchase>) {
        if (MapUtils.isSuccess(result))
            synchronized(this.purchases) {
                // An empty purchase list on success is not an error here, unlike the SKU details
                // listeners.
                this.purchases.addAll(purchases.filter {
                    // Purchases whose order id is in ignoredOrderIds are dropped. When skus is
                    // non-null, a purchase is kept only if at least one of its skus is listed. For
                    // example, with skus ["a"], a purchase with ["b","a"] is kept and one with
                    // ["c"] is dropped. A null skus keeps every purchase that is not ignored.
                    it.orderId !in ignoredOrderIds && (skus == null || it.skus.any { sku -> sku in skus })
                })
            }
        else
            errorResult.element = result

        // The flag is set even when the query failed, so the completion check is not left waiting.
        oneOffPurchasesLoaded.element = true
        BillingHelper.checkInventoryCompletion(
            _step,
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
