/*
 * Runs on the UI thread for an undo: it copies the old sticker's current scale onto the record's
 * old element, inserts that sticker at the record's old index, then clears the editor's busy flag.
 */
package com.dorderio.app.activity.main

import app.resources.ViewIds
import app.sticker.ElementSource as Sticker

internal class UndoApplyOldSticker(private val record: StickerViewEditorActivity.StickerActionRecord, private val oldSticker: Sticker) : Function1<StickerViewEditorActivity, Unit> {
    override fun invoke(it: StickerViewEditorActivity) {
        record.oldElement?.scale = oldSticker.getCurrentScale().toFloat() / 1.0f
        it.findViewById<com.dorderio.app.widget.stickerView.StickerView>(ViewIds.stickerView).insertSticker(record.oldIndex, oldSticker, false, true)
        it.undoRedoInProgress = false
    }
}
