/*
 * Wraps an optional modify callback so that undo records still pointing at the original URLs are
 * first redirected to the sticker's new element.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.widget.stickerView.DrawableSticker
import org.jetbrains.anko.AnkoAsyncContext

internal class ExternalSvgModifyCallback(private val modify: ((DrawableSticker, AnkoAsyncContext<StickerViewEditorActivity>) -> Boolean)?, private val originalUrl: String?, private val originalThumbUrl: String?) : (DrawableSticker, AnkoAsyncContext<StickerViewEditorActivity>) -> Boolean {
    override fun invoke(sticker: DrawableSticker, asyncContext: AnkoAsyncContext<StickerViewEditorActivity>): Boolean {
        asyncContext.weakRef.get()?.let { AddOrReplaceDrawableStickerTask.replaceRecordedElement(it, originalUrl, originalThumbUrl, sticker) }

        // A missing callback yields false, just as one that returns false does.
        return modify?.invoke(sticker, asyncContext) == true
    }
}
