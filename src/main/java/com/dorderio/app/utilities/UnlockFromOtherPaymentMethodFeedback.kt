/*
 * Feedback-form populator that closes the form on the helper. It adds the payment-issue reason,
 * plus the server response's status and result, to the given JSON.
 */
package com.dorderio.app.utilities

import app.networkcheck.ApiResponse
import org.json.JSONObject

internal class UnlockFromOtherPaymentMethodFeedback(private val subscriptionIab: SubscriptionIab, private val response: ApiResponse<Any>) : (JSONObject) -> Unit {
    override fun invoke(appendTo: JSONObject) {
        subscriptionIab.closeFeedbackForm()
        val json = appendTo.put("reason", "payment_issue").put("roles_http_status", response.status)

        // A JSON result contributes its roles array, or the whole object if it has none. Any other
        // result is stored as its string, and a null result removes the key.
        response.result.let {
            if (it is JSONObject) {
                val roles = it.optJSONArray("roles")
                json.put("roles_http_result", roles?: response.result)
            } else
                json.put("roles_http_result", it?.toString())
        }
    }
}
