/*
 * Trims double quotes off the returned id and logs both forms with the video's mediaId and whether
 * it is a YouTube or uploaded video. It then passes the trimmed id to addLayers.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.Media
import com.dorderio.core.util.Logger2
internal class AddVideoResultHandler(
    private val isYouTubeVideo: Boolean,
    private val video: Media,
    private val editorActivity: DesignEditorActivity
) : (String) -> Unit {
    override fun invoke(untrimmedId: String) {
        val id = untrimmedId.trim('"')
        Logger2.log("Added ${if (isYouTubeVideo) "YouTube" else "uploaded"} video: $id (not trimmed: $untrimmedId) ${video.mediaId}")
        DesignEditorActivity.addLayers(editorActivity, id)
    }
}
