/*
 * Once a Context is ready, loads the element's font typeface and forwards the async context, a
 * null static target and the callback to StickerElementsTypefaceLoaded.
 */
package com.dorderio.app.model

import android.content.Context
import org.jetbrains.anko.AnkoAsyncContext as AsyncContext
import com.dorderio.app.utilities.Fonts
import app.sticker.ElementSource

internal class StickerElementsContextReady(
    private val element: EditorElement,
    private val asyncContext: AsyncContext<Context>,
    private val callback: AsyncContext<Context>.(ElementSource) -> Unit
) : (Context) -> Unit {
    private val staticTarget = null as StickerElements.CanvasSize?

    override fun invoke(it: Context) {
        // Throws if the element has no text settings or font.
        Fonts.loadTypeface(it, element.textSettings!!.font!!.fontFamily, element.textSettings!!.font!!.style, StickerElementsTypefaceLoaded(asyncContext, staticTarget, element, callback))
    }
}
