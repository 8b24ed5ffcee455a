/*
 * Editor listener that turns a select event into handleEditorSelect with the payload's "id". The
 * array and text arguments are never read.
 */
package com.dorderio.app.activity.main

import org.json.JSONArray
import org.json.JSONObject

internal class DesignEditorActivityBackgroundSelect(val activity: DesignEditorActivity) : (JSONObject?, JSONArray?, String?) -> Unit {
    override fun invoke(params: JSONObject?, array: JSONArray?, text: String?) {
        // Null params fall back to selecting "background"; a missing "id" key still throws before
        // the fallback.
        activity.handleEditorSelect(params?.getString("id") ?: "background")
    }
}
