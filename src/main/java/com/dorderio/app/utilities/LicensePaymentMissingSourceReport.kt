/*
 * Feedback logger for a missing-source response. It writes the reason, request params, response
 * and the exception's stack trace into the given JSON object, replacing any existing values under
 * those keys.
 */
package com.dorderio.app.utilities

import com.dorderio.core.util.Logger2
import org.json.JSONObject

internal class LicensePaymentMissingSourceReport(
    private val joParams: JSONObject,
    private val joResponse: JSONObject,
    private val e: Exception
) : (JSONObject) -> Unit {

    override fun invoke(joData: JSONObject) {
        joData.apply {
            put("reason", "marketplace_api_error_missing_source")
            put("request_params", joParams)
            put("response", joResponse)
            put("error", errorJson(Logger2.stackTraceOf(e)))
        }
    }

}
