/*
 * Configures the shared RecyclerItemDecoration with the theme's title colour, looked up through
 * the recycler's host activity, and then draws each section label as plain text with the base
 * class's textPaint.
 */
package com.dorderio.core.base.recycler

import android.graphics.Canvas
import android.graphics.RectF
import app.recycler.RecyclerItemDecoration
import app.resource.ColorIds
import app.util.ThemeUtils

/**
 * Spaces the items of a list with [dividerSize] px dividers inset by [dividerInset] px; section
 * titles are written [labelOffsetX] px from the start (-1 centres them).
 */
class SpacingItemDecoration(
    recycler: Recycler<*>,
    labelOffsetX: Float,
    dividerInset: Float,
    dividerSize: Int
) : RecyclerItemDecoration(
    recycler,
    ThemeUtils.getColor(ColorIds.title, recycler.hostActivity),
    labelOffsetX,
    dividerInset,
    dividerSize,
    false
) {
    /** Dividers of [dividerSize] px across the whole width, titles at the start. */
    constructor(recycler: Recycler<*>, dividerSize: Int) : this(recycler, 0f, 0f, dividerSize)

    override fun drawLabel(canvas: Canvas, position: Int, rect: RectF, label: String?, left: Float, top: Float) {
        // A null label draws nothing. position and rect are not used in this method.
        if (label != null)
            // Canvas.drawText treats its y argument as the text baseline, so top here is where the
            // baseline sits, not the top of the glyphs.
            canvas.drawText(label, left, top, textPaint)
    }
}
