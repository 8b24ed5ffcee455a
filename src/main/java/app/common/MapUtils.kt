package app.common

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.dorderio.core.util.Logger2

/** Checks of Play Billing results. */
object MapUtils {
    /** Whether the billing call succeeded; any other response is logged with its code and message. */
    @JvmStatic
    fun isSuccess(result: BillingResult): Boolean {
        // Only OK counts as success. Every other code, such as USER_CANCELED or
        // ITEM_ALREADY_OWNED, is logged and returns false.
        val success = result.responseCode == BillingClient.BillingResponseCode.OK
        if (!success)
            Logger2.log("Billing response ${result.responseCode}: ${result.debugMessage}")
        return success
    }
}
