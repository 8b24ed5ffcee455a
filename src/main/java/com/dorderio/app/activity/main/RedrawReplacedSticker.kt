/*
 * Holds the state captured before a sticker replace so the main-thread step can compare it with
 * the sticker and its media afterwards.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.Media
import com.dorderio.app.widget.stickerView.DrawableSticker
import com.dorderio.app.widget.stickerView.StickerView
import app.resources.ViewIds

/**
 * Main-thread step after a sticker replace: redraws, records the edit, and reselects the element
 * if its type or background-removed state changed.
 */
class RedrawReplacedSticker(
    private val recordReplace: Boolean,
    private val stickerToReplace: DrawableSticker,
    private val originalType: DrawableSticker.Type,
    private val originallyBackgroundRemoved: Boolean,
    private val media: Media
) : (StickerViewEditorActivity) -> Unit {
    override fun invoke(activity: StickerViewEditorActivity) {
        activity.findViewById<StickerView>(ViewIds.stickerView).run {
            invalidate()

            // With recordReplace false the replace leaves no edit record, though the view is still
            // redrawn and may be reselected.
            if (recordReplace)
                StickerViewEditorActivity.recordStickerEdit(activity, stickerToReplace)

            // The edit is recorded before reselecting, so the record covers the replace and not
            // the selection.
            if (originalType != stickerToReplace.type || originallyBackgroundRemoved != media.backgroundRemoved)
                // The background-removed comparison catches a change even when the sticker keeps
                // its original type.
                activity.selectElement(activity.getEditorElementForSticker(stickerToReplace))
        }
    }
}
