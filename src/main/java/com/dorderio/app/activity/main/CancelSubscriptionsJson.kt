/*
 * Writes the reason tag, built from baseReason, and the HTTP status and body of a response into a
 * JSON object in place.
 */
package com.dorderio.app.activity.main

import app.networkcheck.ApiResponse
import org.json.JSONObject

class CancelSubscriptionsJson(private val baseReason: String, private val response: ApiResponse<JSONObject>) : (JSONObject) -> Unit {
    override fun invoke(joData: JSONObject) {
        // put returns the same object, so all three keys land on joData; existing keys are
        // overwritten.
        joData.put(
            "reason",
            "cancel_all_subscriptions_$baseReason"
        ).put(
            "http_status",
            response.code
        ).put(
            "http_result",
            response.data
        )
    }
}
