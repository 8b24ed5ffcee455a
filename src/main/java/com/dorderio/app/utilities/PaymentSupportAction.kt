/*
 * Opens the purchase feedback form with logs attached, filled by PaymentIssueDataSetter from the
 * failed response and the request parameters.
 */
package com.dorderio.app.utilities

import app.networkcheck.ApiResponse

import org.json.JSONObject

internal class PaymentSupportAction(private val handler: Stripe, private val joParams: JSONObject, private val response: ApiResponse<out Any>) : () -> Unit {
    override fun invoke() {
        handler.toolbarActivity?.showFeedbackForm(Support.PURCHASE, attachLogs = true, dataSetter = PaymentIssueDataSetter(response, joParams))
    }
}
