/*
 * Runs once the old sticker's SVG has been rewritten during an undo. It inserts the sticker at the
 * record's old index and clears the busy flag if the activity is still reachable. Unlike the redo
 * callback, it pushes no record.
 */
package com.dorderio.app.activity.main

import app.sticker.ElementSource as Sticker
import java.lang.ref.WeakReference

internal class UndoModifySvgDone(
    private val record: StickerViewEditorActivity.StickerActionRecord,
    private val oldSticker: Sticker,
    private val editor: WeakReference<StickerViewEditorActivity>
) : Function2<com.dorderio.app.widget.stickerView.StickerView, String, Unit> {
    override fun invoke(view: com.dorderio.app.widget.stickerView.StickerView, it: String) {
        view.insertSticker(record.oldIndex, oldSticker, false, true)
        editor.get()?.undoRedoInProgress = false
    }
}
