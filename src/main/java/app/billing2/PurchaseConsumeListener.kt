/*
 * Counts down consume replies on a shared counter and disconnects the billing helper when the
 * counter reaches zero. Every consume of the same batch must share one counter that starts at that
 * batch's size.
 */
package app.billing2

import app.common.MapUtils
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeResponseListener
import com.dorderio.app.utilities.BillingHelper
import com.dorderio.app.utilities.SessionListener
import kotlin.jvm.internal.Ref

class PurchaseConsumeListener(private val waiting: Ref.IntRef, private val billingHelper: BillingHelper) :
    ConsumeResponseListener {

    override fun onConsumeResponse(result: BillingResult, purchaseToken: String) {
        MapUtils.isSuccess(result)
        releaseWaiting()
    }

    // The helper is disconnected once the last purchase being processed has reported back
    private fun releaseWaiting() = synchronized(waiting) {
        // For example, with three consumes the counter starts at 3, and only the third reply
        // brings it to 0 and disconnects.
        if (--waiting.element == 0) billingHelper.disconnect()
    }
}
