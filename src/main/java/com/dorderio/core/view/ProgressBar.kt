/*
 * Tints a progress bar with ThemeUtils.getDefaultAccentColor when that color differs from
 * ThemeUtils.getAccentColor. Each constructor makes this check once, and setColor can apply any
 * color later.
 */
package com.dorderio.core.view

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import androidx.annotation.ColorInt
import app.util.ThemeUtils

/**
 * Whitelabel-aware ProgressBar to apply white-label color to the progress drawable
 */
open class ProgressBar : android.widget.ProgressBar {

    constructor(context: Context) : super(context) {
        applyAccentColor(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        applyAccentColor(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        applyAccentColor(context)
    }

    fun applyAccentColor(context: Context) {
        if (isInEditMode)
            return

        val accentColor = ThemeUtils.getAccentColor(context)
        val whitelabelAccentColor = ThemeUtils.getDefaultAccentColor(context)

        if (whitelabelAccentColor != accentColor)
            setColor(whitelabelAccentColor)
    }

    /**
     * A single-color ColorStateList is shared by the indeterminate, progress and secondary
     * progress tints, replacing any state-based tints they had.
     */
    fun setColor(@ColorInt color: Int) {
        with(ColorStateList.valueOf(color)) {
            indeterminateTintList = this
            progressTintList = this
            secondaryProgressTintList = this
        }
    }
}
