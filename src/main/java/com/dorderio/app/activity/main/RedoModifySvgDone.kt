/*
 * Runs once the new sticker's SVG has been rewritten during a redo. It inserts the sticker at the
 * record's new index, then passes the record to pushUndoRecord and clears the busy flag. Both of
 * those steps are skipped if the activity is gone.
 */
package com.dorderio.app.activity.main

import app.sticker.ElementSource as Sticker
import java.lang.ref.WeakReference

internal class RedoModifySvgDone(
    private val record: StickerViewEditorActivity.StickerActionRecord,
    private val newSticker: Sticker,
    private val editor: WeakReference<StickerViewEditorActivity>
) : Function2<com.dorderio.app.widget.stickerView.StickerView, String, Unit> {
    override fun invoke(view: com.dorderio.app.widget.stickerView.StickerView, it: String) {
        view.insertSticker(record.newIndex, newSticker, false, true)
        editor.get()?.pushUndoRecord(record)
        editor.get()?.undoRedoInProgress = false
    }
}
