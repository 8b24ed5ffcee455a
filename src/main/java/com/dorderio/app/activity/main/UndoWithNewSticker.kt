/*
 * Performs an undo on the UI thread that swaps a new sticker back for an old one. It refreshes the
 * records' scales, removes the new sticker, then reinserts the old one at its recorded index. With
 * stored SVG and a DrawableSticker, the insert waits for modifySvgIfSvg to call UndoModifySvgDone.
 * Otherwise it inserts and clears the busy flag at once.
 */
package com.dorderio.app.activity.main

import app.resources.ViewIds
import com.dorderio.app.widget.stickerView.DrawableSticker
import app.sticker.ElementSource as Sticker
import java.lang.ref.WeakReference

internal class UndoWithNewSticker(
    private val record: StickerViewEditorActivity.StickerActionRecord,
    private val oldSticker: Sticker,
    private val newSticker: Sticker?
) : Function1<StickerViewEditorActivity, Unit> {
    override fun invoke(it: StickerViewEditorActivity) {
        record.oldElement?.scale = oldSticker.getCurrentScale().toFloat() / 1.0f
        // With no new sticker the record drops its new element, and the removal step below is
        // skipped.
        if (newSticker != null)
            record.newElement?.scale = newSticker.getCurrentScale().toFloat() / 1.0f
        else
            record.newElement = null

        // The old sticker only goes back in once the new one has been taken out of the view
        if (record.oldIndex > -1 && (newSticker == null || it.findViewById<com.dorderio.app.widget.stickerView.StickerView >(ViewIds.stickerView).removeSticker(newSticker, false, false, true))) {
            val editor = WeakReference(it)
            val svg = record.oldElement?.svgString

            if (svg != null && oldSticker is DrawableSticker)
                DrawableSticker.modifySvgIfSvg(oldSticker, it.findViewById(ViewIds.stickerView), UndoModifySvgDone(record, oldSticker, editor), UndoSvgResult(svg))
            else {
                it.findViewById<com.dorderio.app.widget.stickerView.StickerView >(ViewIds.stickerView).insertSticker(record.oldIndex, oldSticker, false, true)
                it.undoRedoInProgress = false
            }

            // The new sticker is released only after the swap has begun. When the index is
            // negative or the removal fails, only the busy flag is cleared.
            newSticker?.onRelease()
        } else
            it.undoRedoInProgress = false
    }
}
