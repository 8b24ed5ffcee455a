/*
 * Performs a redo on the UI thread that swaps an old sticker for a new one. It refreshes the
 * records' scales, removes the old sticker, then puts the new one back at its recorded index. With
 * stored SVG and a DrawableSticker, the insert waits for modifySvgIfSvg to call RedoModifySvgDone.
 * Otherwise it inserts, pushes the record and clears the busy flag at once.
 */
package com.dorderio.app.activity.main

import app.resources.ViewIds
import com.dorderio.app.widget.stickerView.DrawableSticker
import app.sticker.ElementSource as Sticker
import java.lang.ref.WeakReference

internal class RedoWithOldSticker(
    private val record: StickerViewEditorActivity.StickerActionRecord,
    private val newSticker: Sticker,
    private val oldSticker: Sticker?
) : Function1<StickerViewEditorActivity, Unit> {
    override fun invoke(it: StickerViewEditorActivity) {
        record.newElement?.scale = newSticker.getCurrentScale().toFloat() / 1.0f
        // With no old sticker the record drops its old element, and the removal step below is
        // skipped.
        if (oldSticker != null)
            record.oldElement?.scale = oldSticker.getCurrentScale().toFloat() / 1.0f
        else
            record.oldElement = null

        // The new sticker only goes in once the old one has been taken out of the view
        if (record.newIndex > -1 && (oldSticker == null || it.findViewById<com.dorderio.app.widget.stickerView.StickerView>(ViewIds.stickerView).removeSticker(oldSticker, false, false, true))) {
            val editor = WeakReference(it)
            val svg = record.newElement?.svgString

            if (svg != null && newSticker is DrawableSticker)
                DrawableSticker.modifySvgIfSvg(newSticker, it.findViewById(ViewIds.stickerView), RedoModifySvgDone(record, newSticker, editor), RedoSvgResult(svg))
            else {
                it.findViewById<com.dorderio.app.widget.stickerView.StickerView>(ViewIds.stickerView).insertSticker(record.newIndex, newSticker, false, true)
                it.pushUndoRecord(record)
                it.undoRedoInProgress = false
            }

            // The old sticker is released only in this branch, after the swap has begun, even if
            // the SVG path finishes later.
            oldSticker?.onRelease()
        }
    }
}
