/*
 * Handles the result of a background sticker load for a redo that swaps out an old sticker. A
 * loaded sticker is posted to the UI thread as RedoWithOldSticker, which checks the index itself;
 * a null result only clears the busy flag.
 */
package com.dorderio.app.activity.main

import org.jetbrains.anko.AnkoAsyncContext as AsyncContext
import org.jetbrains.anko.uiThread
import app.sticker.ElementSource as Sticker

internal class RedoAsyncWithOldSticker(private val record: StickerViewEditorActivity.StickerActionRecord, private val oldSticker: Sticker?) : Function2<AsyncContext<StickerViewEditorActivity>, Sticker?, Unit> {
    override fun invoke(asyncContext: AsyncContext<StickerViewEditorActivity>, sticker: Sticker?) {
        if (sticker != null) {
            asyncContext.uiThread(RedoWithOldSticker(record, sticker, oldSticker))
        } else {
            asyncContext.weakRef.get()?.undoRedoInProgress = false
        }
    }
}
