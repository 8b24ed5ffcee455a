/*
 * Fills a given feedback JSON object in place with the reason, the request params and response,
 * and an error entry built from the throwable's stack trace.
 */
package com.dorderio.app.utilities

import com.dorderio.core.util.Logger2
import app.networkcheck.ApiResponse
import org.json.JSONObject

class LicenseFeedbackBuilder(
    private val reason: String?,
    private val e: Throwable,
    private val joParams: JSONObject,
    private val response: ApiResponse<Any>
) : (JSONObject) -> Unit {
    override fun invoke(joData: JSONObject) {
        // With org.json, putting a null reason removes any existing "reason" key rather than
        // storing a null.
        joData.put("reason", reason)
        ObtainLicenseCallback.putRequestParamsAndResponse(joData, joParams, response)
        joData.put("error", errorJson(Logger2.stackTraceOf(e)))
    }
}
