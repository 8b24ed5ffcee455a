/*
 * An image view that scales its drawable uniformly so that it covers the padded area. The matrix
 * only scales and never translates, so any overflow falls off the right or bottom edge. The matrix
 * is recomputed before each frame change and after each layout.
 */
package com.dorderio.core.view

import android.content.Context
import android.util.AttributeSet

class TopCropImageView : ImageView {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    )

    fun applyTopCropMatrix() {
        val m = imageMatrix

        val maxWidth = width - paddingLeft - paddingRight
        val maxHeight = height - paddingTop - paddingBottom

        // With no drawable, the matrix is left as it was.
        val drawable = drawable ?: return
        val drawableWidth = drawable.intrinsicWidth
        val drawableHeight = drawable.intrinsicHeight

        // This compares aspect ratios by cross-multiplying. With a 100x100 view and a 200x100
        // drawable, 100*200 > 100*100, so height decides: the scale is 1 and 100 px of width
        // overflows.
        val fittingWidth = maxHeight * drawableWidth > drawableHeight * maxWidth

        val scale = if (fittingWidth)
            maxHeight.toFloat() / drawableHeight.toFloat()
        else
            maxWidth.toFloat() / drawableWidth.toFloat()

        m.setScale(scale, scale)

        imageMatrix = m
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        applyTopCropMatrix()
    }

    override fun setFrame(l: Int, t: Int, r: Int, b: Int): Boolean {
        // This runs before super.setFrame, so it uses the previous size; onLayout repeats it with
        // the new size.
        applyTopCropMatrix()

        return super.setFrame(l, t, r, b)
    }
}
