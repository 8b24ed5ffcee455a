/*
 * Passes the id of the element the editor selected to handleEditorSelect. The array and text
 * arguments are never read.
 */
package com.dorderio.app.activity.main

import org.json.JSONArray
import org.json.JSONObject

internal class DesignEditorActivityElementSelect(val activity: DesignEditorActivity) : (JSONObject?, JSONArray?, String?) -> Unit {
    override fun invoke(params: JSONObject?, array: JSONArray?, text: String?) {
        // With null params the selection handler receives null; a params object without "id"
        // throws instead.
        activity.handleEditorSelect(params?.getString("id"))
    }
}
