/*
 * Finishes a sticker image fetch once it reports back with a bitmap or with none, acting only
 * while the download is still pending for the same media. A bitmap goes to
 * AddOrReplaceDrawableStickerTask on a background thread. A missing bitmap for an SVG sticker
 * falls back to addExternalSvgSticker, and any other miss hides progress and ends the download.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.activity.main.StickerViewEditorActivity.Companion.addExternalSvgSticker
import android.graphics.Bitmap
import com.dorderio.app.model.Media
import com.dorderio.app.utilities.hideProgress
import com.dorderio.app.widget.stickerView.DrawableSticker
import com.dorderio.core.util.doAsyncDefault
import org.jetbrains.anko.AnkoAsyncContext
import java.io.File
import kotlin.jvm.internal.Ref

internal class DrawableStickerFetched(
    private val media: Media,
    private val type: DrawableSticker.Type,
    private val stickerToReplace: DrawableSticker?,
    private val file: File,
    private val cache: File,
    private val modify: (DrawableSticker.(AnkoAsyncContext<StickerViewEditorActivity>) -> Boolean)?,
    private val downloadId: Ref.ObjectRef<String>,
    private val recordReplace: Boolean,
    private val originallyBackgroundRemoved: Boolean
) : (StickerViewEditorActivity, Bitmap?) -> Unit {
    override fun invoke(activity: StickerViewEditorActivity, bitmap: Bitmap?) {
        // The id is read from the ref at call time, so it can be filled in after construction. A
        // download that was dropped or now belongs to other media makes the whole call a no-op.
        if (activity.pendingStickerDownloads[downloadId.element] == media) {
            if (bitmap != null) {
                activity.doAsyncDefault(
                    AddOrReplaceDrawableStickerTask(
                        media,
                        bitmap,
                        type,
                        stickerToReplace,
                        recordReplace,
                        modify,
                        downloadId,
                        activity,
                        originallyBackgroundRemoved,
                        file,
                        cache
                    )
                )
            } else if (type == DrawableSticker.Type.SVG)
                activity.addExternalSvgSticker(
                    media, type, downloadId.element, stickerToReplace, file, modify
                )
            else {
                activity.hideProgress()
                activity.completeStickerDownload(downloadId.element)
            }
        }
    }
}
