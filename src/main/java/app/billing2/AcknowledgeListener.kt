/*
 * Handles a Play Billing acknowledgement result: it logs success, then lowers a shared count of
 * outstanding purchase callbacks while holding that count's lock.
 */
package app.billing2

import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingResult
import com.dorderio.app.utilities.BillingHelper
import com.dorderio.app.utilities.SessionListener
import kotlin.jvm.internal.Ref
import com.dorderio.app.utilities.isOk
import com.dorderio.core.util.Logger2

class AcknowledgeListener(
    private val waiting: Ref.IntRef,
    private val iab: BillingHelper
) : AcknowledgePurchaseResponseListener {

    override fun onAcknowledgePurchaseResponse(result: BillingResult) {
        if (result.isOk("IAB acknowledgment error, purchase will be auto refunded")) {
            Logger2.info("IAB acknowledgment success")
        }
        // This runs whether or not the acknowledgement succeeded, so a failed one still lowers the
        // count.
        releaseWaiting()
    }

    // The helper is disconnected once the last purchase being processed has reported back
    private fun releaseWaiting() = synchronized(waiting) {
        if (--waiting.element == 0) iab.disconnect()
    }
}
