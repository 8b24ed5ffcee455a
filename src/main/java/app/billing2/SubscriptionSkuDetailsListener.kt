package app.billing2

import app.common.MapUtils
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsResponseListener
import com.dorderio.app.utilities.BillingHelper
import kotlin.jvm.internal.Ref

/**
 * The subscription twin of the one-off details listener, sharing the same lists and flags.
 */
class SubscriptionSkuDetailsListener(
    private val _step: Int,
    private val _billingHelper: BillingHelper,
    private val _skuDetails: ArrayList<SkuDetails>,
    private val _purchases: ArrayList<Purchase>,
    private val subscriptionSkuDetailsLoaded: Ref.BooleanRef,
    private val oneOffSkuDetailsLoaded: Ref.BooleanRef,
    private val oneOffPurchasesLoaded: Ref.BooleanRef,
    private val subscriptionsLoaded: Ref.BooleanRef,
    private val errorResult: Ref.ObjectRef<BillingResult?>
) : SkuDetailsResponseListener {

    override fun onSkuDetailsResponse(result: BillingResult, skuDetails: List<SkuDetails>?) {
        // Empty results count as an error here too.
        if (MapUtils.isSuccess(result) && !skuDetails.isNullOrEmpty())
            // Locked because the one-off listener writes to this same list.
            synchronized(_skuDetails) { this._skuDetails.addAll(skuDetails!!) }
        else
            errorResult.element = result

        // Marked loaded even on error, so the inventory check never waits forever.
        subscriptionSkuDetailsLoaded.element = true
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
