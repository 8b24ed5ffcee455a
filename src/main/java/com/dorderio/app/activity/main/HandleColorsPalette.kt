/*
 * Builds a colour list from a rendered bitmap on a background thread and sends it, together with
 * the recorded colours, to ShowColorsCommand on the UI thread.
 */
package com.dorderio.app.activity.main

import android.graphics.Bitmap
import android.webkit.WebView
import androidx.palette.graphics.Palette
import app.listeners3.PaletteColorFilter
import app.listeners3.SwatchPopulationComparator
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread
import kotlin.math.max

class HandleColorsPalette(
    private val bitmap: Bitmap,
    private val colors: List<Int>,
    private val editorBackgroundColor: Int
) : (AnkoAsyncContext<WebView>) -> Unit {

    override fun invoke(c: AnkoAsyncContext<WebView>) {
        val totalColorLimit = 25

        val palette = Palette
            .from(bitmap)
            .resizeBitmapArea(-1) // -1 disables downscaling of the bitmap
            .maximumColorCount(max(totalColorLimit, (totalColorLimit * 2) - colors.size))
            .addFilter(PaletteColorFilter(editorBackgroundColor, colors))
            .generate()

        val recordedColors = colors
        val highlightColors = arrayListOf<Int>()

        // Named swatches come first in this fixed order; the remaining swatches follow, sorted by
        // SwatchPopulationComparator, skipping colours already listed.
        palette.vibrantSwatch?.rgb?.let { highlightColors += it }
        palette.lightVibrantSwatch?.rgb?.let { highlightColors += it }
        palette.darkVibrantSwatch?.rgb?.let { highlightColors += it }
        palette.mutedSwatch?.rgb?.let { highlightColors += it }
        palette.lightMutedSwatch?.rgb?.let { highlightColors += it }
        palette.darkMutedSwatch?.rgb?.let { highlightColors += it }

        (
            palette.swatches
                .asSequence()
                .sortedWith(SwatchPopulationComparator<Palette.Swatch>())
                .filterNot { it.rgb in highlightColors }
            ).forEach {
            highlightColors += it.rgb
        }

        c.uiThread(ShowColorsCommand(recordedColors, highlightColors))

        // The bitmap is read only by generate above, so it can be released here.
        bitmap.recycle()
    }
}
