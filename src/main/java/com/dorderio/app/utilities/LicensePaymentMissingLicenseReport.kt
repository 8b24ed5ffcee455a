/*
 * Fills a feedback JSON object for a response that lacked licences. It records the reason, each
 * missing item's purchase JSON, the request params, the response and the exception's stack trace
 * as error JSON.
 */
package com.dorderio.app.utilities

import com.dorderio.app.model.StockMedia
import com.dorderio.core.util.Logger2
import org.json.JSONArray
import org.json.JSONObject

internal class LicensePaymentMissingLicenseReport(
    private val joParams: JSONObject,
    private val joResponse: JSONObject,
    private val e: Exception,
    private val missingLicenses: List<StockMedia>
) : (JSONObject) -> Unit {

    override fun invoke(joData: JSONObject) {
        joData.apply {
            put("reason", "marketplace_api_error_missing_license")
            put("data", JSONArray().apply {
                // Items keep list order, and an empty list still writes an empty data array.
                for (li in missingLicenses)
                    put(li.joPurchase)
            })
            put("request_params", joParams)
            put("response", joResponse)
            put("error", errorJson(Logger2.stackTraceOf(e)))
        }
    }

}
