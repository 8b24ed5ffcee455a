/*
 * Handles the result of a background sticker load for an undo. A loaded sticker with an old index
 * of 0 or more is posted to the UI thread as UndoApplyOldSticker; otherwise only the busy flag is
 * cleared, if the activity is still reachable.
 */
package com.dorderio.app.activity.main

import org.jetbrains.anko.AnkoAsyncContext as AsyncContext
import org.jetbrains.anko.uiThread
import app.sticker.ElementSource as Sticker

internal class UndoAsyncOldSticker(private val record: StickerViewEditorActivity.StickerActionRecord) : Function2<AsyncContext<StickerViewEditorActivity>, Sticker?, Unit> {
    override fun invoke(asyncContext: AsyncContext<StickerViewEditorActivity>, sticker: Sticker?) {
        if (sticker != null && record.oldIndex > -1) {
            asyncContext.uiThread(UndoApplyOldSticker(record, sticker))
        } else {
            asyncContext.weakRef.get()?.undoRedoInProgress = false
        }
    }
}
