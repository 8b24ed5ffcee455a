/*
 * Writes the option name into a JSON object under the reason key.
 */
package com.dorderio.app.fragments.tour

import org.json.JSONObject

internal class RateAppUnhappyReason(val optionName: String) : (JSONObject) -> Unit {
    override fun invoke(joData: JSONObject) {
        joData.put("reason", optionName)
    }
}
