/*
 * Fills a feedback JSON object with the reason. The error's report text is added under "error"
 * only when an error is present.
 */
package com.dorderio.app.utilities

import com.dorderio.app.utilities.errorText
import org.json.JSONObject

internal class ContactErrorJson(private val reason: String, private val error: Throwable?) : (JSONObject) -> Unit {
    override fun invoke(json: JSONObject) {
        json.put("reason", reason)
        error?.let {
            json.put("error", it.errorText().toReportValue())
        }
    }
}
