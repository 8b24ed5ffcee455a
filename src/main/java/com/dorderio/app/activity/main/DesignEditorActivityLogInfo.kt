/*
 * Debug logger for the editor's log info reply. As a stateless object, a single instance can serve
 * every registration.
 */
package com.dorderio.app.activity.main

import kotlin.jvm.internal.Lambda
import com.dorderio.core.util.Logger2
import org.json.JSONArray
import org.json.JSONObject

internal object DesignEditorActivityLogInfo : Lambda<Unit>(3), (JSONObject?, JSONArray?, String?) -> Unit {
    override fun invoke(json: JSONObject?, array: JSONArray?, s: String?) {
        // Debug-only echo of the raw editor payload; it changes no state.
        Logger2.debug("editor.get.log_info: $json, $array, $s")
    }
}
