/*
 * Handles an API response holding SVG text for a sticker, acting on the activity it was built
 * with.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.Media
import com.dorderio.app.utilities.hideProgress
import com.dorderio.app.widget.stickerView.DrawableSticker
import app.networkcheck.ApiResponse
import org.jetbrains.anko.AnkoAsyncContext

internal class SvgStringResult(
    private val activity: StickerViewEditorActivity,
    private val downloadId: String,
    private val media: Media,
    private val type: DrawableSticker.Type,
    private val stickerToReplace: DrawableSticker?,
    private val modify:
    (DrawableSticker.(AnkoAsyncContext<StickerViewEditorActivity>) -> Boolean)?,
    private val recordReplace: Boolean
) : (ApiResponse<String>) -> Unit {
    override fun invoke(result: ApiResponse<String>) {
        val svg = result.result

        // A null result hides the progress and closes the download without showing an error.
        if (svg == null) {
            activity.hideProgress()
            activity.completeStickerDownload(downloadId)
        } else {
            val pendingMediaForReplacement = activity.pendingStickerDownloads[downloadId]

            // The text is used only while the download is still pending for this media; otherwise
            // the response is dropped and the download is not completed here.
            if (pendingMediaForReplacement == media)
                activity.addOrReplaceSvgStickerFromString(
                    svg,
                    media,
                    type,
                    stickerToReplace,
                    downloadId,
                    modify,
                    recordReplace
                )
        }
    }
}
