/*
 * Material radio button that runs applyWhitelabelButton when built and applyWhitelabelTint each
 * time it is attached to a window. It also adjusts any text color that matches the background
 * accent.
 */
package com.dorderio.core.view

import android.content.Context
import android.util.AttributeSet
import com.dorderio.core.util.applyWhitelabelButton
import com.dorderio.core.util.isSameColor
import com.dorderio.core.util.applyWhitelabelTint
import com.google.android.material.radiobutton.MaterialRadioButton
import com.dorderio.core.util.withAlpha
import app.util.ThemeUtils

/**
 * Whitelabel-aware RadioButton that automatically applies configured white-label custom styling
 */
open class RadioButton : MaterialRadioButton {

    constructor(context: Context) : super(context) {
        applyWhitelabelButton(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        applyWhitelabelButton(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        applyWhitelabelButton(context)
    }

    override fun setTextColor(color: Int) {
        // In edit mode no text color is set at all.
        if (!isInEditMode) {
            val candidateColorIfAccentUsedWithAlpha = context?.let { ThemeUtils.getBackgroundAccent(it) }

            // A color that isSameColor the background accent becomes that accent with the
            // requested alpha. For example, 0x99xxxxxx gives ushr 24 = 153, which is passed to
            // withAlpha.
            if (candidateColorIfAccentUsedWithAlpha != null && candidateColorIfAccentUsedWithAlpha isSameColor color)
                super.setTextColor(candidateColorIfAccentUsedWithAlpha withAlpha (color ushr 24))
            else
                super.setTextColor(color)
        }
    }

    /**
     * Final, so subclasses cannot skip the re-tint on attach.
     */
    public final override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        applyWhitelabelTint()
    }
}
