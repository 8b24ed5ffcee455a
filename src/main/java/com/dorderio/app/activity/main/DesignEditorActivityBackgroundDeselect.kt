/*
 * Editor listener that routes a deselect event to handleEditorSelect with the event's "id", just
 * as the select listener does. The array and text arguments are ignored.
 */
package com.dorderio.app.activity.main

import org.json.JSONArray
import org.json.JSONObject

internal class DesignEditorActivityBackgroundDeselect(val activity: DesignEditorActivity) : (JSONObject?, JSONArray?, String?) -> Unit {
    override fun invoke(params: JSONObject?, array: JSONArray?, text: String?) {
        // Same as the previous listener: null params select "background", and a missing "id"
        // throws.
        activity.handleEditorSelect(params?.getString("id") ?: "background")
    }
}
