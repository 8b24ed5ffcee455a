/*
 * Shows a circular button inside a progress ring. The frame reads five sizes and a colour from
 * styled attributes, each with a dp default. It insets a FloatingActionButton by a shared margin,
 * sizes a CircularProgressIndicator to wrap it, and paints a translucent oval stroke behind both.
 * Clicks set on the frame go to the inner button, and setProgressPercent moves the ring. The
 * public fields are only read in init, so setting them later does not restyle the views.
 */
package com.dorderio.app.widget.progressFab

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.annotation.ColorInt
import androidx.annotation.Px
import androidx.core.content.ContextCompat

import com.dorderio.certificates.R
import com.dorderio.core.view.FloatingActionButton
import com.google.android.material.progressindicator.CircularProgressIndicator

import resources.dpToPx
import app.util.ThemeUtils
import ui.setImageTint

import kotlin.math.max

class ProgressFab @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
    @Px var fabSize = 0
    @ColorInt var tint = 0
    @Px var trackThickness = 0
    @Px var borderWidth = 0
    @Px var padding = 0

    private lateinit var fab: FloatingActionButton
    private lateinit var progress: CircularProgressIndicator

    init {
        // The TypedArray must be recycled, so the finally block frees it even if a read throws.
        context.theme.obtainStyledAttributes(attrs, R.styleable.ProgressFab, 0, 0).apply {
            try {
                fabSize = getDimensionPixelSize(3, dpToPx(60))
                tint = getColor(0, ThemeUtils.getDefaultAccentColor(context))
                trackThickness = getDimensionPixelSize(2, dpToPx(2))
                borderWidth = getDimensionPixelSize(4, dpToPx(3))
                padding = getDimensionPixelSize(1, dpToPx(2))
            } finally {
                recycle()
            }
        }

        // This local shadows the field: below, padding is the total inset and this.padding the
        // attribute. With the defaults of 2dp track, 3dp border and 2dp padding, the inset is
        // max(2, 3) + 2 = 5dp.
        val padding = max(trackThickness, borderWidth) + this.padding

        elevation = 0f

        fab = FloatingActionButton(context).apply {
            setCustomSize(fabSize)
            layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                // The equal margins on every side centre the button inside the ring, which starts
                // at the same top-left corner.
                setMargins(padding, padding, padding, padding)
            }
            backgroundTintList = ColorStateList.valueOf(tint)

            setImageTint(Color.WHITE)
            setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_next_24dp))

            compatElevation = 0f
            this.elevation = 0f
        }

        addView(fab)

        progress = CircularProgressIndicator(context).apply {
            trackThickness = this@ProgressFab.trackThickness
            trackColor = Color.TRANSPARENT
            setIndicatorColor(tint)
            setIndicatorInset(0)
            // A radius of half the thickness gives the track fully round ends.
            trackCornerRadius = trackThickness / 2
            // The ring's diameter spans the button plus the inset on both sides, for example 60 +
            // 2 × 5 = 70dp with the defaults.
            indicatorSize = fabSize + padding * 2
            elevation = 0f
        }

        addView(progress)

        background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            // An alpha of 128 out of 255 draws the whole border about half transparent.
            alpha = 128
            setStroke(borderWidth, tint)
        }
    }

    /**
     * Listeners go to the inner button, so only taps on the button fire them and the ring area
     * does not.
     */
    override fun setOnClickListener(l: OnClickListener?) {
        fab.setOnClickListener(l)
    }

    fun setProgressPercent(percent: Float) {
        // percent is a fraction of the indicator's max; for example, 0.42 with a max of 100 sets
        // 42, with animation.
        progress.setProgressCompat((progress.max * percent).toInt(), true)
    }
}
