/*
 * Keeps a design format whose width-to-height ratio, converted to pixels at dpi and then into
 * unit, is within ratioTolerance of size's ratio.
 */
package com.dorderio.app.utilities

import com.dorderio.app.model.Size
import app.model.DesignFormat as Format

class FormatRatioFilter(
    private val dpi: Float,
    private val unit: String,
    private val size: Size,
    private val ratioTolerance: Float
) : (Format) -> Boolean {

    /**
     * For size 8×10 (0.8), a 3×4 format (0.75) and tolerance 0.1, the difference 0.05 keeps it; a
     * null format unit throws.
     */
    override fun invoke(format: Format): Boolean =
        Math.abs(size.width / size.height - fromPixels(unit, format.width.toPixels(format.unit!!, dpi), dpi) / fromPixels(unit, format.height.toPixels(format.unit!!, dpi), dpi)) < ratioTolerance

}
