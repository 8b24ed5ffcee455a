/*
 * Seek bar whose constructors tint the indeterminate, progress, secondary progress and thumb parts
 * with ThemeUtils.getDefaultAccentColor whenever it differs from ThemeUtils.getAccentColor.
 */
package com.dorderio.core.view

import android.content.Context
import android.content.res.ColorStateList
import android.os.Build
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatSeekBar
import app.util.ThemeUtils

/**
 * Whitelabel-aware SeekBar that supports adjusting the accent color
 */
open class SeekBar : AppCompatSeekBar {

    constructor(context: Context) : super(context) {
        applyAccentTint(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        applyAccentTint(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        applyAccentTint(context)
    }

    fun applyAccentTint(context: Context) {
        if (isInEditMode)
            return

        val accentColor = ThemeUtils.getAccentColor(context)
        val whitelabelAccentColor = ThemeUtils.getDefaultAccentColor(context)

        if (whitelabelAccentColor != accentColor)
            // One single-color ColorStateList is shared by all parts, so pressed or disabled
            // states get no separate tint.
            with(ColorStateList.valueOf(whitelabelAccentColor)) {
                indeterminateTintList = this
                progressTintList = this
                secondaryProgressTintList = this
                thumbTintList = this

                // tickMarkTintList exists only from API 24, so older devices keep their tick marks
                // untinted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    tickMarkTintList = this
            }
    }

}
