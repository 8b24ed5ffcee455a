/*
 * Handles the one-off SKU details reply in an inventory load that several listeners share. Each
 * sibling listener holds the same purchase and details lists, the same four loaded flags and the
 * same error slot. Each sibling sets its own flag and then asks
 * BillingHelper.checkInventoryCompletion whether the whole load is done.
 */
package app.billing2

import app.common.MapUtils
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsResponseListener
import com.dorderio.app.utilities.BillingHelper
import kotlin.jvm.internal.Ref

class OneOffSkuDetailsListener(
    private val _step: Int,
    private val _billingHelper: BillingHelper,
    private val _skuDetails: ArrayList<SkuDetails>,
    private val _purchases: ArrayList<Purchase>,
    private val oneOffSkuDetailsLoaded: Ref.BooleanRef,
    private val subscriptionSkuDetailsLoaded: Ref.BooleanRef,
    private val oneOffPurchasesLoaded: Ref.BooleanRef,
    private val subscriptionsLoaded: Ref.BooleanRef,
    private val errorResult: Ref.ObjectRef<BillingResult?>
) : SkuDetailsResponseListener {

    override fun onSkuDetailsResponse(result: BillingResult, skuDetails: List<SkuDetails>?) {
        // A successful reply with a null or empty list also counts as a failure and is stored in
        // errorResult.
        if (MapUtils.isSuccess(result) && !skuDetails.isNullOrEmpty())
            // The lock is on the shared details list, which the subscription details listener also
            // appends to.
            synchronized(_skuDetails) { this._skuDetails.addAll(skuDetails!!) }
        else
            errorResult.element = result

        // The flag is set on success and on failure, so the completion check can still finish when
        // this query failed.
        oneOffSkuDetailsLoaded.element = true
        BillingHelper.checkInventoryCompletion(
            _step,
            _billingHelper,
            _purchases,
            _skuDetails,
            oneOffSkuDetailsLoaded,
            subscriptionSkuDetailsLoaded,
            oneOffPurchasesLoaded,
            subscriptionsLoaded,
            errorResult
        )
    }
}
