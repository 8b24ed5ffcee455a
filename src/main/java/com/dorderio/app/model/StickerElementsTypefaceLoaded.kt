/*
 * Receives the loaded typeface, possibly null, and schedules StickerElementsCreateSticker through
 * doAsyncDefault on the object the async context's weak reference still holds.
 */
package com.dorderio.app.model

import android.graphics.Typeface
import android.content.Context
import org.jetbrains.anko.AnkoAsyncContext as AsyncContext
import com.dorderio.core.util.doAsyncDefault
import app.sticker.ElementSource

internal class StickerElementsTypefaceLoaded(
    private val asyncContext: AsyncContext<Context>,
    private val staticTarget: StickerElements.CanvasSize?,
    private val element: EditorElement,
    private val callback: AsyncContext<Context>.(ElementSource) -> Unit
) : (Typeface?) -> Unit {
    override fun invoke(typeface: Typeface?) {
        // If that object has been collected, nothing runs and the callback is never called.
        val it = asyncContext.weakRef.get() ?: return
        it.doAsyncDefault(StickerElementsCreateSticker(staticTarget, element, typeface, callback))
    }
}
