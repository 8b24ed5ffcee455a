package com.dorderio.app.model

import android.graphics.Typeface
import android.content.Context
import org.jetbrains.anko.AnkoAsyncContext as AsyncContext
import kotlin.math.roundToInt
import app.sticker.ElementSource
import app.sticker.TextSticker

/**
 * Builds a TextSticker from the element on the async context, applies the loaded typeface, then
 * hands it to StickerElements.applyElementToSticker with the same target and callback.
 */
internal class StickerElementsCreateSticker(
    private val staticTarget: StickerElements.CanvasSize?,
    private val element: EditorElement,
    private val typeface: Typeface?,
    private val callback: AsyncContext<Context>.(ElementSource) -> Unit
) : (AsyncContext<Context>) -> Unit {

    override fun invoke(asyncContext: AsyncContext<Context>) {
        val sticker =
            if (staticTarget == null) {
                // With no static target the sticker is bounded by the element's own size, rounded
                // to whole pixels. Text, textSettings, fillColor and size must all be non-null or
                // this throws.
                TextSticker(
                    element.textSettings!!,
                    element.text!!,
                    element.fillColor!!,
                    element.size!!.width.roundToInt(),
                    element.size!!.height.roundToInt()
                )
            } else {
                // With a static target the default 200 by 50 dp box is used; only the text length
                // is capped at 24.
                TextSticker(
                    element.textSettings!!,
                    element.text!!.take(24),
                    element.fillColor!!,
                    8 or 0x10
                )
            }
        // The typeface must be set before the layout is built so the laid out text uses it; a null
        // typeface is passed through as is.
        sticker.textPaint.typeface = typeface
        sticker.updateLayout()

        StickerElements.applyElementToSticker(asyncContext, staticTarget, element, callback, sticker)
    }
}
