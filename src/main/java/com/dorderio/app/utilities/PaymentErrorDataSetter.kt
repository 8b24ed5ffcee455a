/*
 * Fills a support-form JSON with a payment_issue reason, the optional extra data, and the error
 * under a key built from its source.
 */
package com.dorderio.app.utilities

import org.json.JSONObject

internal class PaymentErrorDataSetter(private val errorSource: String, private val error: String, private val data: JSONObject?) : (JSONObject) -> Unit {
    override fun invoke(json: JSONObject) {
        json.put("reason", "payment_issue")

        data?.let { json.put("data", it) }

        // For example, an errorSource of "stripe" puts the error under "stripe_error".
        json.put("${errorSource}_error", error)
    }
}
