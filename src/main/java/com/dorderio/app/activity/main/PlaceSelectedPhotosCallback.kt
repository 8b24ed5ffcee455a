/*
 * Ignores the JSON and string results it is invoked with, and schedules photo placement by
 * wrapping its own fields in a PlaceSelectedPhotosAction.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.activity.MediaPickingFlow
import com.dorderio.app.model.Media
import com.dorderio.app.model.Size
import com.dorderio.core.base.runDelayed
import org.json.JSONArray
import org.json.JSONObject

internal class PlaceSelectedPhotosCallback(
    val activity: DesignEditorActivity,
    val photo: Media,
    val flow: MediaPickingFlow,
    val canvasSize: Size,
    val scaleFactor: Float,
    val justLicensed: Boolean
) : (JSONObject?, JSONArray?, String?) -> Unit {
    override fun invoke(jo: JSONObject?, ja: JSONArray?, data: String?) {
        // The delay handed to runDelayed is 1000L, and only the stored fields reach placePhoto.
        runDelayed(1000L, PlaceSelectedPhotosAction(activity, photo, flow, canvasSize, scaleFactor, justLicensed))
    }
}
