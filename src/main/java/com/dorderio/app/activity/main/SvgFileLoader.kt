/*
 * Background step that reads a downloaded SVG file into a string and, if the editor still wants
 * it, posts SvgStringLoaded to the UI thread to place the sticker. Any Throwable, from opening the
 * file onward, is logged and reported through SvgStickerDownloadFailed so the download is closed.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.Media
import com.dorderio.app.widget.stickerView.DrawableSticker
import com.dorderio.core.util.logIt
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread
import app.search.AppUtils
import java.io.File
import java.io.FileInputStream

internal class SvgFileLoader(
    private val media: Media,
    private val type: DrawableSticker.Type,
    private val stickerToReplace: DrawableSticker?,
    private val file: File,
    private val downloadId: String,
    private val modify: (DrawableSticker.(AnkoAsyncContext<StickerViewEditorActivity>) -> Boolean)?,
    private val recordReplace: Boolean
) : (AnkoAsyncContext<StickerViewEditorActivity>) -> Unit {
    override fun invoke(asyncContext: AnkoAsyncContext<StickerViewEditorActivity>) {
        try {
            val svg = AppUtils.readStream(FileInputStream(file), true)

            // The activity is held weakly. If it has been collected this lookup yields null, which
            // never equals the non-null media, so nothing is posted and no sticker is added.
            val pendingMediaForReplacement = asyncContext.weakRef.get()?.pendingStickerDownloads?.get(downloadId)

            if (pendingMediaForReplacement == media)
                asyncContext.uiThread(
                    SvgStringLoaded(
                        svg,
                        media,
                        type,
                        stickerToReplace,
                        downloadId,
                        modify,
                        recordReplace
                    )
                )
        } catch (e: Throwable) {
            e.logIt(6)
            asyncContext.uiThread(SvgStickerDownloadFailed(downloadId))
        }
    }
}
