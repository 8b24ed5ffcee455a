/*
 * Fills the feedback data object for a failed print order request with the status code, the
 * request parameters and a logged exception.
 */
package com.dorderio.app.activity.main

import com.dorderio.core.util.toJson

import app.networkcheck.ApiResponse
import com.dorderio.core.util.Logger2
import org.json.JSONObject

internal class OrderPrintActivityLogPrintOrderError(
    val response: ApiResponse<JSONObject>,
    val joParams: JSONObject
) : ((JSONObject) -> Unit) {
    override fun invoke(joData: JSONObject) {
        with(joData) {
            put("reason", "print_order_${response.statusCode}")
            put("request_params", joParams)
            put("http_status", response.statusCode)
            // The raw result is added only when present, so a null body leaves no http_result key.
            response.result?.let {
                put("http_result", it)
            }
            put("error", Logger2.logException(Exception("Unable to parse print order on ${response.statusCode}")).toJson())
        }
    }
}
