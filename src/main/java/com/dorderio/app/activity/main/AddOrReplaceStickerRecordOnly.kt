/*
 * Closes a sticker download without touching the view: it records an edit for the replaced sticker
 * only when recordReplace is set and a sticker was given, then completes the download with the id
 * held in the Ref.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.widget.stickerView.DrawableSticker
import kotlin.jvm.internal.Ref

internal class AddOrReplaceStickerRecordOnly(
    private val recordReplace: Boolean,
    private val stickerToReplace: DrawableSticker?,
    private val downloadId: Ref.ObjectRef<String>
) : Function1<StickerViewEditorActivity, Unit> {
    override fun invoke(it: StickerViewEditorActivity) {
        if (recordReplace) {
            stickerToReplace?.let { sticker -> StickerViewEditorActivity.recordStickerEdit(it, sticker) }
        }
        it.completeStickerDownload(downloadId.element)
    }
}
