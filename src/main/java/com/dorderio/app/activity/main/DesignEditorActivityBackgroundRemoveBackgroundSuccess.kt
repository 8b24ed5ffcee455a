/*
 * Three-argument editor callback for a completed background removal. Only the JSON payload reaches
 * onBackgroundRemovalFinished, and the array and string arguments are dropped.
 */
package com.dorderio.app.activity.main

import kotlin.jvm.internal.Lambda
import org.json.JSONArray
import org.json.JSONObject

internal class DesignEditorActivityBackgroundRemoveBackgroundSuccess(private val activity: DesignEditorActivity) : Lambda<Unit>(3), (JSONObject?, JSONArray?, String?) -> Unit {
    override fun invoke(json: JSONObject?, array: JSONArray?, s: String?) {
        // Reports a successful background removal and asks for the element tagged "background" to
        // be selected.
        activity.onBackgroundRemovalFinished(obj = json, success = true, selectTag = "background")
    }
}
