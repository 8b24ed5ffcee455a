/*
 * Callback that opens the feedback form with the print order error details from the given response
 * and request parameters attached.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.utilities.showFeedbackForm

import app.networkcheck.ApiResponse

import org.json.JSONObject

internal class OrderPrintActivityReportPrintOrderError(
    val activity: OrderPrintActivity,
    val response: ApiResponse<JSONObject>,
    val joParams: JSONObject
) : (() -> Unit) {
    override fun invoke() = activity.showFeedbackForm(data = OrderPrintActivityLogPrintOrderError(response, joParams))
}
