/*
 * Shows the crop controls when the editor starts a crop. The crop end listener makes the same
 * call.
 */
package com.dorderio.app.activity.main

import org.json.JSONArray
import org.json.JSONObject

/**
 * Listener that shows the crop controls and ignores all three callback arguments.
 */
internal class DesignEditorActivityImageCropStart(private val activity: DesignEditorActivity) : (JSONObject?, JSONArray?, String?) -> Unit {
    override fun invoke(@Suppress("NAME_SHADOWING") ignore1: JSONObject?, @Suppress("NAME_SHADOWING") ignore2: JSONArray?, @Suppress("NAME_SHADOWING") ignore3: String?) {
        activity.showCropControls()
    }
}
