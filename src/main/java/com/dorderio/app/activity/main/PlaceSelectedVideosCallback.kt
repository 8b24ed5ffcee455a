/*
 * Ignores its three arguments when invoked and asks the activity to update the relevant video with
 * the stored media, flow and canvas size.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.activity.MediaPickingFlow
import com.dorderio.app.model.Media
import com.dorderio.app.model.Size
import org.json.JSONArray
import org.json.JSONObject

internal class PlaceSelectedVideosCallback(
    val activity: DesignEditorActivity,
    val video: Media,
    val flow: MediaPickingFlow,
    val canvasSize: Size,
    val justLicensed: Boolean
) : (JSONObject?, JSONArray?, String?) -> Unit {
    override fun invoke(jo: JSONObject?, ja: JSONArray?, data: String?) {
        activity.updateRelevantVideoWith(video, flow, canvasSize)
    }
}
