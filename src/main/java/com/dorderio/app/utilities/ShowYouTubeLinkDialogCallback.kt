/*
 * Turns a pasted link into a YouTube Media item, using the extracted video id as its asset id,
 * media id and thumbnail key. Returns null on success, or a string resource id for the error
 * message when no video id can be extracted.
 */
package com.dorderio.app.utilities

import com.dorderio.app.activity.MediaPickingFlow
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.Event
import com.dorderio.app.model.Media
import com.dorderio.certificates.R

private class ShowYouTubeLinkDialogCallback(val andDo: ((Media) -> Unit)?, val brandKitContext: BrandKitContext, val flow: MediaPickingFlow) : (String) -> Int? {
    override fun invoke(url: String): Int? {
        val videoId = url.getYoutubeVideoId()

        return if (videoId != null) {
            Media(Media.typeYouTubeVideo).apply {
                this.url = url
                thumbUrl = "https://img.youtube.com/vi/$videoId/mqdefault.jpg"
                assetId = videoId
                mediaId = videoId
            }.let { media ->
                andDo?.invoke(media) ?: run {
                    Event(
                        "cmdMediaSelected",
                        null,
                        0,
                        null,
                        context = brandKitContext,
                        media = media,
                        flow = flow
                    ).post(0L)
                }
            }

            null
        } else
            R.string.not_a_valid_youtube_video_link
    }
}
