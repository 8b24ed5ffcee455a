/*
 * Fills a JSON object, when invoked as a callback, with the optional extra data, reason and error.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.utilities.toReportValue
import org.json.JSONObject

class ShowFeedbackCallback(private val reason: String?, private val error: String?, private val joData: JSONObject?) : (JSONObject) -> Unit {
    override fun invoke(json: JSONObject) {
        joData?.let { data ->
            val keys = data.keys()
            keys?.forEach { json.put(it, data[it]) }
        }

        // Written after the copied keys, so reason and error override same-named keys from joData.
        reason?.let { json.put("reason", it) }
        error?.let { json.put("error", it.toReportValue()) }
    }
}
