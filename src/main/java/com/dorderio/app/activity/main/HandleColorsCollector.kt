/*
 * Gathers the distinct non-zero colours used by the editor layers and hands them to the colour
 * panel. When no layer or vector shape has a URL, the collected list is posted straight away with
 * cmdShowColors. Otherwise the web view is drawn into a bitmap, and HandleColorsPalette extracts
 * more colours from it off the main thread before both sets are shown.
 */
package com.dorderio.app.activity.main

import android.graphics.Bitmap
import android.graphics.Canvas
import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.Event
import com.dorderio.certificates.R
import com.dorderio.core.util.doAsyncDefault
import kotlin.jvm.internal.Ref
import app.util.ThemeUtils
import com.dorderio.core.util.Logger2

class HandleColorsCollector(private val activity: DesignEditorActivity) : (List<EditorElement>) -> Unit {
    override fun invoke(layers: List<EditorElement>) {
        val hasUrl = Ref.BooleanRef()
        val colors = arrayListOf<Int>()

        // Visits one element only; the loop below passes in each element's vector shapes, one
        // level deep.
        fun collectElementColors(el: EditorElement) {
            el.fillColor?.let {
                if (it.isNotEmpty()) {
                    val color = ThemeUtils.parseColor(6, it)

                    // Zero and already-listed colours are skipped, so the list keeps first-seen
                    // order without duplicates.
                    if (color != null && color != 0 && color !in colors)
                        colors += color
                }
            }

            // A stroke counts only when it is visible: a non-empty colour, positive opacity and
            // positive width.
            if (!el.strokeColor.isNullOrEmpty() && el.strokeOpacity > 0 && el.strokeWidth != null && el.strokeWidth!! > 0) {
                ThemeUtils.parseColor(6, el.strokeColor!!)?.let { color ->
                    if (color != 0 && color !in colors)
                        colors += color
                }
            }

            if (!el.url.isNullOrEmpty())
                hasUrl.element = true
        }

        layers.forEach { el ->
            collectElementColors(el)
            el.vectorShapes?.forEach { collectElementColors(it) }
        }

        if (!hasUrl.element) {
            Event(
                "cmdShowColors",
                colors
            ).post(0)
        } else {
            // With no web view, nothing is posted at all.
            activity.webView?.let { webView ->
                val bitmap = try {
                    Bitmap.createBitmap(
                        webView.width,
                        webView.height,
                        Bitmap.Config.ARGB_8888
                    )
                } catch (e: Throwable) {
                    Logger2.logException(e)
                    null
                }
                val canvas = bitmap?.run { Canvas(this) }

                // Lay the view out again in place before drawing it into the bitmap
                webView.layout(webView.left, webView.top, webView.right, webView.bottom)
                canvas?.let(webView::draw)

                val editorBackgroundColor = ThemeUtils.getColor(R.color.editor_background, webView)

                // If the bitmap could not be allocated, the exception is only logged and no
                // colours are shown.
                if (bitmap != null && canvas != null)
                    webView.doAsyncDefault(HandleColorsPalette(bitmap, colors, editorBackgroundColor))
            }
        }
    }
}
