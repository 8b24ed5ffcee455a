/*
 * Handles the result of a background sticker load for a redo. A loaded sticker with a new index of
 * 0 or more is posted to the UI thread as RedoApplyNewSticker; otherwise only the busy flag is
 * cleared, if the activity is still reachable.
 */
package com.dorderio.app.activity.main

import org.jetbrains.anko.AnkoAsyncContext as AsyncContext
import org.jetbrains.anko.uiThread
import app.sticker.ElementSource as Sticker

internal class RedoAsyncNewSticker(private val record: StickerViewEditorActivity.StickerActionRecord) : Function2<AsyncContext<StickerViewEditorActivity>, Sticker?, Unit> {
    override fun invoke(asyncContext: AsyncContext<StickerViewEditorActivity>, sticker: Sticker?) {
        if (sticker != null && record.newIndex > -1) {
            asyncContext.uiThread(RedoApplyNewSticker(record, sticker))
        } else {
            asyncContext.weakRef.get()?.undoRedoInProgress = false
        }
    }
}
