/*
 * Fills a support-form JSON for a failed payment request with the reason, the sent parameters and
 * the HTTP status code.
 */
package com.dorderio.app.utilities

import app.networkcheck.ApiResponse

import org.json.JSONObject

internal class PaymentIssueDataSetter(
    private val response: ApiResponse<out Any>,
    private val joParams: JSONObject
) : (JSONObject) -> Unit {
    override fun invoke(json: JSONObject) {
        json
            .put("reason", "payment_issue")
            .put("data", joParams)
            .put("http_status", response.code)

        // The body is added only when present, so a null body leaves no "response" key.
        response.body?.let { json.put("response", it) }
    }
}
