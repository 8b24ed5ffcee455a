package com.dorderio.app.activity.main

import kotlin.jvm.internal.Lambda
import logging.Logger
import org.json.JSONArray
import org.json.JSONObject

internal object SetUpEditorEventListeners45 : Lambda<Unit>(3), (JSONObject?, JSONArray?, String?) -> Unit {
    override fun invoke(json: JSONObject?, array: JSONArray?, s: String?) {
        // Debug-only echo of the raw editor payload; it changes no state.
        Logger.debug("editor.get.log_info: $json, $array, $s")
    }
}
