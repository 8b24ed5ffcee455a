// Stands in for AMDots (com.github.Abedalkareem:AMDots-Android, not served): a row of dots that pulse one after another while started.
package com.dots.abedalkareem.amdotsview

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import kotlin.math.min

class AMDots @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var colors: List<Int> = listOf(Color.parseColor("#FF5252"), Color.parseColor("#448AFF"), Color.parseColor("#FFC107"), Color.parseColor("#4CAF50"))
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var phase = 0f
    private var animator: ValueAnimator? = null

    fun setColors(colors: List<Int>) {
        if (colors.isNotEmpty()) this.colors = colors
        invalidate()
    }

    /** Shows the view and runs the pulse until stop. */
    fun start() {
        visibility = VISIBLE
        if (animator != null) return
        animator = ValueAnimator.ofFloat(0f, colors.size.toFloat()).apply {
            duration = 300L * colors.size
            repeatCount = ValueAnimator.INFINITE
            interpolator = LinearInterpolator()
            addUpdateListener {
                phase = it.animatedValue as Float
                invalidate()
            }
            start()
        }
    }

    /** Ends the pulse and hides the view. */
    fun stop() {
        animator?.cancel()
        animator = null
        visibility = GONE
    }

    override fun onDetachedFromWindow() {
        animator?.cancel()
        animator = null
        super.onDetachedFromWindow()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val dot = 12 * resources.displayMetrics.density
        val wanted = (dot * (colors.size * 2 - 1)).toInt() + paddingLeft + paddingRight
        setMeasuredDimension(resolveSize(wanted, widthMeasureSpec), resolveSize((dot * 2).toInt() + paddingTop + paddingBottom, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val count = colors.size
        val step = (width - paddingLeft - paddingRight) / (count * 2f)
        val radius = min(step / 2f, (height - paddingTop - paddingBottom) / 4f)
        val cy = paddingTop + (height - paddingTop - paddingBottom) / 2f
        colors.forEachIndexed { i, color ->
            // The dot whose turn it is grows to twice its size, its neighbours in between.
            val distance = min(Math.abs(phase - i), count - Math.abs(phase - i))
            val scale = 1f + (1f - min(distance, 1f))
            paint.color = color
            canvas.drawCircle(paddingLeft + step * (2 * i + 1), cy, radius * scale, paint)
        }
    }
}
