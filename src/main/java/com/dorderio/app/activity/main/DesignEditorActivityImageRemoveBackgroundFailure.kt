/*
 * Reports a failed background removal to onBackgroundRemovalFinished and forwards the editor's
 * params object unchanged. The array and text arguments are unused.
 */
package com.dorderio.app.activity.main

import org.json.JSONArray
import org.json.JSONObject

internal class DesignEditorActivityImageRemoveBackgroundFailure(val activity: DesignEditorActivity) : (JSONObject?, JSONArray?, String?) -> Unit {
    override fun invoke(params: JSONObject?, array: JSONArray?, text: String?) {
        // Finishes background removal with both flags false, unlike the previous listener.
        activity.onBackgroundRemovalFinished(params, false, false)
    }
}
