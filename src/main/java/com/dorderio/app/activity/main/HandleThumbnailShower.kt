/*
 * Posts the thumbnail for the stored id as cmdShowThumbnail; data and errors are ignored, and a
 * null base64 is passed through unchanged.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.Event
import org.json.JSONArray
import org.json.JSONObject

class HandleThumbnailShower(private val id: String) : (JSONObject?, JSONArray?, String?) -> Unit {
    override fun invoke(data: JSONObject?, errors: JSONArray?, base64: String?) {
        Event(
            "cmdShowThumbnail",
            id,
            base64JpegData = base64
        ).post(0)
    }
}
