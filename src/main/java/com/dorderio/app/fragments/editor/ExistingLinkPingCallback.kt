/*
 * Handles the result of pinging an existing media link. On status 200 it either replaces the
 * current part's media or adds a new video or image to the project. Any other status reports an
 * exception through the callback.
 */
package com.dorderio.app.fragments.editor

import com.dorderio.app.model.VideoPart
import okhttp3.Call
import java.net.HttpURLConnection

internal class ExistingLinkPingCallback(
    private val callback: (VideoPart?, Throwable?) -> Unit,
    private val replace: Boolean,
    private val currentItem: VideoPart?,
    private val uri: String,
    private val image: Boolean,
    private val fromGif: Boolean,
    private val onHeavyProcessing: (Call) -> Unit
) : (VideoParts, HttpURLConnection?, Int?) -> Boolean {
    override fun invoke(recycler: VideoParts, connection: HttpURLConnection?, statusCode: Int?): Boolean {
        // With no activity attached, neither branch runs and the callback is never called.
        recycler.activity?.let { a ->
            if (statusCode == 200) {
                if (replace) {
                    currentItem?.replaceMedia(a, recycler.project, uri, image, fromGif, onHeavyProcessing, callback)
                } else {
                    // A negative addPosition passes through unchanged; otherwise indexOffset is
                    // added, so addPosition 2 with indexOffset 1 inserts at 3.
                    val index = recycler.addPosition.let { if (it < 0) it else recycler.indexOffset + it }
                    recycler.project.addVideoOrImage(a, uri, image, fromGif, index, onHeavyProcessing, callback)
                }
            } else {
                callback(null, Exception("Ping existing for video part failed with $statusCode"))
            }
        }

        // The result is false on every path, whatever the status.
        return false
    }
}
