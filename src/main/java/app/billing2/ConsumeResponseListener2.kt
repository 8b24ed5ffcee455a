package app.billing2

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeResponseListener
import com.dorderio.app.utilities.BillingHelper
import com.dorderio.app.utilities.SessionListener
import kotlin.jvm.internal.Ref
import app.common.MapUtils

/**
 * waiting is a counter shared with the other pending billing callbacks; each response reports
 * through checkIfWaiting.
 */
class ConsumeResponseListener2(
    val waiting: Ref.IntRef,
    private val iab: BillingHelper,
    private val mode: Int
) : ConsumeResponseListener {

    override fun onConsumeResponse(result: BillingResult, outToken: String) {
        // Shared by two call sites; mode tells them apart, both do the same work
        when (mode) {
            0 -> {
                MapUtils.isSuccess(result)
                // Must run on every response, success or not, so the waiting count can finish.
                releaseWaiting()
            }
            else -> {
                MapUtils.isSuccess(result)
                releaseWaiting()
            }
        }
    }

    // The helper is disconnected once the last purchase being processed has reported back
    private fun releaseWaiting() = synchronized(waiting) {
        if (--waiting.element == 0) iab.disconnect()
    }
}
