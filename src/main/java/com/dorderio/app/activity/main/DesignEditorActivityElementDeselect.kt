/*
 * Forwards the id from the editor's deselect event to handleEditorSelect, the same method the
 * select listener calls, so both events share one selection path.
 */
package com.dorderio.app.activity.main

import org.json.JSONArray
import org.json.JSONObject

internal class DesignEditorActivityElementDeselect(val activity: DesignEditorActivity) : (JSONObject?, JSONArray?, String?) -> Unit {
    override fun invoke(params: JSONObject?, array: JSONArray?, text: String?) {
        // Same handling as the previous listener: null params select null, and a missing "id" key
        // throws.
        activity.handleEditorSelect(params?.getString("id"))
    }
}
