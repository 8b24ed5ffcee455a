/*
 * Reports a successful background removal to onBackgroundRemovalFinished with the editor's params
 * object, which may be null.
 */
package com.dorderio.app.activity.main

import org.json.JSONArray
import org.json.JSONObject

internal class DesignEditorActivityImageRemoveBackgroundSuccess(val activity: DesignEditorActivity) : (JSONObject?, JSONArray?, String?) -> Unit {
    override fun invoke(params: JSONObject?, array: JSONArray?, text: String?) {
        // Finishes background removal with the first flag set to true, second false.
        activity.onBackgroundRemovalFinished(params, true, false)
    }
}
