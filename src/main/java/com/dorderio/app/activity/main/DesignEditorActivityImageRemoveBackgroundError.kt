/*
 * Reports an editor error during background removal by calling onBackgroundRemovalFinished with
 * the named error flag set to true and no other flag given.
 */
package com.dorderio.app.activity.main

import kotlin.jvm.internal.Lambda
import org.json.JSONArray
import org.json.JSONObject

internal class DesignEditorActivityImageRemoveBackgroundError(private val activity: DesignEditorActivity) : Lambda<Unit>(3), (JSONObject?, JSONArray?, String?) -> Unit {
    override fun invoke(json: JSONObject?, array: JSONArray?, s: String?) {
        // Reports a failed background removal, passing along whatever object the editor sent, even
        // null.
        activity.onBackgroundRemovalFinished(obj = json, error = true)
    }
}
