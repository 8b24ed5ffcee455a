/*
 * Action that opens the purchase feedback form, when a toolbar activity exists, with forceGain
 * set. It passes a logger that records the missing-source error, the params and the response.
 */
package com.dorderio.app.utilities

import org.json.JSONObject

internal class LicensePaymentMissingSourceAction(
    private val payment: LicensePayment,
    private val joParams: JSONObject,
    private val joResponse: JSONObject,
    private val e: Exception
) : () -> Unit {
    override fun invoke() {
        payment.toolbarActivity?.showFeedbackForm(
            Support.PURCHASE,
            forceGain = true,
            unlockLogger = LicensePaymentMissingSourceReport(joParams, joResponse, e)
        )
    }
}
