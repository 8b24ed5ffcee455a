/*
 * Palette swatch predicate that keeps only swatches whose RGB value appears in the supplied
 * extracted colour list.
 */
package com.dorderio.app.activity.main

import androidx.palette.graphics.Palette

internal class ExtractedColorFilter(
    private val extractedColors: List<Int>
) : (Palette.Swatch) -> Boolean {
    override fun invoke(swatch: Palette.Swatch): Boolean {
        return extractedColors.contains(swatch.rgb)
    }
}
