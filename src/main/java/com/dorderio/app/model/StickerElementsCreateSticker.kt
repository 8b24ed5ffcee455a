package com.dorderio.app.model

import android.graphics.Typeface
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
    private val callback: AsyncContext<Any>.(ElementSource) -> Unit
) : (AsyncContext<Any>) -> Unit {

    override fun invoke(asyncContext: AsyncContext<Any>) {
        val sticker =
            if (staticTarget == null) {
                // With no static target the sticker is bounded by the element's own size, rounded
                // to whole pixels. Text, textSettings, fillColor and size must all be non-null or
                // this throws.
                TextSticker(
                    textSettings = element.textSettings!!,
                    text = element.text!!,
                    fillColor = element.fillColor!!,
                    maxWidth = element.size!!.width.roundToInt(),
                    maxHeight = element.size!!.height.roundToInt()
                )
            } else {
                // With a static target no size bound is given; only the text length is capped at
                // 24.
                TextSticker(
                    textSettings = element.textSettings!!,
                    text = element.text!!,
                    fillColor = element.fillColor!!,
                    maxTextLength = 24
                )
            }
        // The typeface must be set before prepare() so the prepared sticker uses it; a null
        // typeface is passed through as is.
        sticker.textView.setTypeface(typeface)
        sticker.prepare()

        StickerElements.applyElementToSticker(asyncContext, staticTarget, element, callback, sticker)
    }
}
