/*
 * Runs on the UI thread for a redo: it copies the new sticker's current scale onto the record's
 * new element, inserts the sticker at the record's new index, then clears the editor's undo/redo
 * busy flag.
 */
package com.dorderio.app.activity.main

import app.resources.ViewIds
import com.dorderio.app.widget.stickerView.StickerView
import app.sticker.ElementSource as Sticker

internal class RedoApplyNewSticker(private val record: StickerViewEditorActivity.StickerActionRecord, private val newSticker: Sticker) : Function1<StickerViewEditorActivity, Unit> {
    override fun invoke(it: StickerViewEditorActivity) {
        record.newElement?.scale = newSticker.getCurrentScale().toFloat() / 1.0f
        it.findViewById<StickerView>(ViewIds.stickerView).insertSticker(record.newIndex, newSticker, false, false)
        it.undoRedoInProgress = false
    }
}
