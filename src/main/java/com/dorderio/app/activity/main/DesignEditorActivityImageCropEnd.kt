/*
 * Shows the crop controls when the editor ends a crop, exactly as the crop start listener does.
 */
package com.dorderio.app.activity.main

import org.json.JSONArray
import org.json.JSONObject

internal class DesignEditorActivityImageCropEnd(val activity: DesignEditorActivity) : (JSONObject?, JSONArray?, String?) -> Unit {
    override fun invoke(params: JSONObject?, array: JSONArray?, text: String?) {
        // Ignores every payload argument; the event alone opens the crop controls.
        activity.showCropControls()
    }
}
