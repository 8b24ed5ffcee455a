/*
 * Adds a "reason" to a JSON body from the event's command: video assembly failure gives
 * video_error, file download failure gives download_timeout, any other command gives
 * android_error.
 */
package com.dorderio.app.utilities

import com.dorderio.app.model.Event
import org.json.JSONObject

class FileEventReasonCallback(private val event: Event) : (JSONObject) -> Unit {
    override fun invoke(newBody: JSONObject) {
        newBody.put(
            "reason",
            when (event.command) {
                "cmdVideoAssemblyFail" -> "video_error"
                "cmdFileDownloadFail" -> "download_timeout"
                else -> "android_error"
            }
        )
    }
}
