/*
 * Parses a WebView result string into a JSONObject for action; if parsing or action itself throws,
 * the error is reported with the raw string and action is then called with null.
 */
package com.dorderio.app.activity.main

import com.dorderio.core.util.Logger2
import org.json.JSONObject

class DesignGetJsonCallback(private val action: (data: JSONObject?) -> Unit) : Function1<String, Unit> {

    override fun invoke(jsonString: String) {
        Logger2.v("WebView got data: $jsonString")

        try {
            action(JSONObject(jsonString))
        } catch (t: Throwable) {
            Logger2.reportException(Exception("designGet - Failed to create json from string: $jsonString, param: $param1", t))
            action(null)
        }
    }

    private val param1 = "template"
}
