/*
 * Dialog button handler that logs the failed purchase. If the payment still has a toolbar
 * activity, it opens the purchase feedback form with forceGain set and a logger that records the
 * unlock result.
 */
package com.dorderio.app.utilities

import android.content.DialogInterface
import com.dorderio.core.util.Logger2
import app.networkcheck.ApiResponse

internal class LicensePaymentContactFeedback(
    private val payment: LicensePayment,
    private val unlockResult: ApiResponse<Any?>
) : (DialogInterface) -> Unit {

    override fun invoke(ignored: DialogInterface) {
        Logger2.log("Stripe subscription purchase failed, sending feedback")

        payment.toolbarActivity?.showFeedbackForm(
            Support.PURCHASE,
            forceGain = true,
            unlockLogger = LicensePaymentUnlockLogger(unlockResult)
        )
    }

}
