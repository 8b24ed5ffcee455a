/*
 * Samples the border colours of a bitmap and hands a Palette of them to PaletteBackgroundListener,
 * along with the constructor's background lightness, colour, tag and view. The bitmap is weakly
 * held by the AsyncContext and is shrunk to 9x9. Each column gives its first non-zero pixel from
 * the top and its first from the bottom, and these pixels form a one-row bitmap for Palette.
 */
package com.dorderio.core.util

import android.graphics.Bitmap
import android.widget.ImageView
import androidx.palette.graphics.Palette
import app.ui.util.AsyncContext
import app.search.PaletteBackgroundListener
import java.lang.ref.WeakReference

class ContrastColorTask(private val isBackgroundLight: Boolean, private val backgroundColor: Int, private val tag: Any?,
                        private val viewRef: WeakReference<ImageView?>) : (AsyncContext<Bitmap>) -> Unit {
    /** The 9x9 pixels of the scaled bitmap. */
    private val pixelBuffer = IntArray(81)

    override fun invoke(context: AsyncContext<Bitmap>) {
        context.reference.get()?.let { original ->
            val scaled = Bitmap.createScaledBitmap(original, 9, 9, true)
            scaled.getPixels(pixelBuffer, 0, 9, 0, 0, 9, 9)
            val edgePixels = mutableListOf<Int>()

            (0..8).forEach { x ->
                (0..8).find { y ->
                    val pixel = scaled.getPixel(x, y)
                    // Returning true stops find at the first hit. A column with a single non-zero
                    // pixel therefore adds it twice, and an all-zero column adds nothing.
                    if (pixel != 0) {
                        edgePixels += pixel
                        pixel != 0
                    } else
                        false
                }
                (8 downTo 0).find { y ->
                    val pixel = scaled.getPixel(x, y)
                    if (pixel != 0) {
                        edgePixels += pixel
                        pixel != 0
                    } else
                        false
                }
            }

            val edgesStrip = Bitmap.createBitmap(edgePixels.size, 1, Bitmap.Config.ARGB_8888)
            edgesStrip.setPixels(edgePixels.toIntArray(), 0, edgePixels.size, 0, 0, edgePixels.size, 1)

            // clearFilters keeps near-black and near-white edge colours, which Palette's default
            // filter would otherwise drop.
            Palette.Builder(edgesStrip).clearFilters().generate(
                PaletteBackgroundListener(isBackgroundLight, backgroundColor, tag, viewRef)
            )
        }
    }
}
