/*
 * Three-argument editor callback for a failed background removal. It passes success = false, where
 * the error callback sets error instead, and forwards only the JSON payload.
 */
package com.dorderio.app.activity.main

import kotlin.jvm.internal.Lambda
import org.json.JSONArray
import org.json.JSONObject

internal class DesignEditorActivityBackgroundRemoveBackgroundFailure(private val activity: DesignEditorActivity) : Lambda<Unit>(3), (JSONObject?, JSONArray?, String?) -> Unit {
    override fun invoke(json: JSONObject?, array: JSONArray?, s: String?) {
        // Same handler as the success case but with success false, still targeting the
        // "background" tag.
        activity.onBackgroundRemovalFinished(obj = json, success = false, selectTag = "background")
    }
}
