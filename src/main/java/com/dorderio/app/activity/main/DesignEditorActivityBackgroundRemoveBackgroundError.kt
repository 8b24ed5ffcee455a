/*
 * Three-argument editor callback for the error outcome of background removal. It forwards only the
 * JSON payload to onBackgroundRemovalFinished with error set, and ignores the array and string.
 */
package com.dorderio.app.activity.main

import kotlin.jvm.internal.Lambda
import org.json.JSONArray
import org.json.JSONObject

internal class DesignEditorActivityBackgroundRemoveBackgroundError(private val activity: DesignEditorActivity) : Lambda<Unit>(3), (JSONObject?, JSONArray?, String?) -> Unit {
    override fun invoke(json: JSONObject?, array: JSONArray?, s: String?) {
        // Error variant of background removal finishing, also pointing selection at the
        // "background" tag.
        activity.onBackgroundRemovalFinished(obj = json, error = true, selectTag = "background")
    }
}
