/*
 * Copies an editor element's fill color, stroke color and stroke width into a drawable sticker's
 * svgCache, svgSource and aspectRatio fields.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.EditorElement
import com.dorderio.app.widget.stickerView.DrawableSticker
import org.jetbrains.anko.AnkoAsyncContext

internal class CopyElementStyleToSticker(private val element: EditorElement) : (DrawableSticker, AnkoAsyncContext<*>) -> Boolean {
    override fun invoke(sticker: DrawableSticker, context: AnkoAsyncContext<*>): Boolean {
        sticker.svgCache = element.fillColor
        sticker.svgSource = element.strokeColor
        sticker.aspectRatio = element.strokeWidth

        // The result is always false, whatever was copied.
        return false
    }
}
