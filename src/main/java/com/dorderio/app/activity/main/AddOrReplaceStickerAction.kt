/*
 * Finishes a sticker download on the editor: it redraws, optionally records and reselects a
 * sticker that was replaced in place, or adds a newly built sticker, or shows an error when
 * neither exists. Every branch then calls completeStickerDownload with the download id.
 */
package com.dorderio.app.activity.main

import app.resources.ViewIds
import com.dorderio.app.utilities.showError
import com.dorderio.app.widget.stickerView.DrawableSticker
import kotlin.jvm.internal.Ref

internal class AddOrReplaceStickerAction(
    private val stickerToReplace: DrawableSticker?,
    private val recordReplace: Boolean,
    private val sticker: DrawableSticker?,
    private val downloadId: Ref.ObjectRef<String>
) : Function1<StickerViewEditorActivity, Unit> {
    override fun invoke(it: StickerViewEditorActivity) {
        if (stickerToReplace != null) {
            it.findViewById<com.dorderio.app.widget.stickerView.StickerView>(ViewIds.stickerView).invalidate()
            if (recordReplace)
                StickerViewEditorActivity.recordStickerEdit(it, stickerToReplace)
            it.selectElement(it.getEditorElementForSticker(stickerToReplace))
        } else if (sticker != null) {
            it.findViewById<com.dorderio.app.widget.stickerView.StickerView>(ViewIds.stickerView).addSticker(sticker)
        } else {
            showError(it)
        }
        // The id is read from the Ref only when this runs, so a value stored into it after
        // construction is the one used.
        it.completeStickerDownload(downloadId.element)
    }
}
