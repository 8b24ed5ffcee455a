/*
 * Opens the purchase feedback form with logs attached and fills it through PaymentErrorDataSetter.
 * Nothing happens when the handler has no toolbar activity.
 */
package com.dorderio.app.utilities

import org.json.JSONObject

internal class PaymentErrorSupportAction(private val handler: Stripe, private val errorSource: String, private val error: String, private val data: JSONObject?) : () -> Unit {
    override fun invoke() {
        handler.toolbarActivity?.showFeedbackForm(Support.PURCHASE, attachLogs = true, dataSetter = PaymentErrorDataSetter(errorSource, error, data))
    }
}
