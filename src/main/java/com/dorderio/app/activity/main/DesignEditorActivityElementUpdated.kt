/*
 * Reloads the layer entry of an element that the editor reports as updated, keyed by the element's
 * id.
 */
package com.dorderio.app.activity.main

import com.dorderio.core.util.optStringOrDefault
import org.json.JSONArray
import org.json.JSONObject

internal class DesignEditorActivityElementUpdated(val activity: DesignEditorActivity) : (JSONObject?, JSONArray?, String?) -> Unit {
    override fun invoke(params: JSONObject?, array: JSONArray?, text: String?) {
        // Layers are reloaded only while the tools fragment is shown, and only for a non-null
        // "id".
        if (activity.toolsFragment != null)
            // Because the default is null, a payload without an id skips the reload instead of
            // throwing.
            params?.optStringOrDefault("id", null)?.let {
                activity.reloadLayer(it)
            }
    }
}
