/*
 * Bridges the SVG route of AddOrReplaceDrawableStickerTask to the activity's
 * addOrReplaceExternalSvgSticker and runs on the UI thread.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.Media
import com.dorderio.app.widget.stickerView.DrawableSticker
import org.jetbrains.anko.AnkoAsyncContext
import java.io.File
import kotlin.jvm.internal.Ref

internal class ExternalSvgDownloadCallback(private val media: Media, private val type: DrawableSticker.Type, private val downloadId: Ref.ObjectRef<String>, private val sticker: DrawableSticker, private val file: File, private val modify: ((DrawableSticker, AnkoAsyncContext<StickerViewEditorActivity>) -> Boolean)?, private val originalUrl: String?, private val originalThumbUrl: String?) : (StickerViewEditorActivity) -> Unit {
    override fun invoke(activity: StickerViewEditorActivity) {
        // The id is read from downloadId at call time, and modify is wrapped so that undo records
        // are updated with the original URLs before the caller's callback runs.
        activity.addOrReplaceExternalSvgSticker(media, type, sticker, file, downloadId.element, ExternalSvgModifyCallback(modify, originalUrl, originalThumbUrl), false)
    }
}
