/*
 * Material switch that whitelabels its thumb, and its track only when the thumb step succeeds.
 * This happens once when the switch is built and again on each attach to a window. Text colors
 * matching the background accent take that accent but keep their own alpha.
 */
package com.dorderio.core.view

import android.content.Context
import android.util.AttributeSet
import com.dorderio.core.util.applyWhitelabelButton
import com.dorderio.core.util.isSameColor
import com.dorderio.core.util.applyWhitelabelTint
import com.google.android.material.switchmaterial.SwitchMaterial
import com.dorderio.core.util.withAlpha
import app.util.ThemeUtils

/**
 * Whitelabel-aware SwitchCompat that automatically applies configured white-label custom styling
 */
open class Switch : SwitchMaterial {

    constructor(context: Context) : super(context) {
        applyCustomFontAndWhitelabel(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        applyCustomFontAndWhitelabel(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        applyCustomFontAndWhitelabel(context)
    }

    fun applyCustomFontAndWhitelabel(context: Context) {
        // Each helper receives the current tint list and a lambda that writes the new list back.
        // The Boolean result of the thumb step decides whether the track is tinted, with 0.54f.
        if (applyWhitelabelButton(context, thumbTintList) { thumbTintList = it }) {
            applyWhitelabelTint(context, 0.54f, trackTintList) { trackTintList = it }
        }
    }

    public final override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Same pairing on attach, but using applyWhitelabelTint for the thumb.
        if (applyWhitelabelTint(tintList = thumbTintList) { thumbTintList = it })
            applyWhitelabelTint(context, 0.54f, trackTintList) { trackTintList = it }
    }

    override fun setTextColor(color: Int) {
        // Unlike RadioButton, this also runs in edit mode. For example, an alpha of 0x80 gives
        // ushr 24 = 128, which is passed to withAlpha with the accent.
        val candidateColorIfAccentUsedWithAlpha = context?.let { ThemeUtils.getBackgroundAccent(it) }

        if (candidateColorIfAccentUsedWithAlpha != null && candidateColorIfAccentUsedWithAlpha isSameColor color)
            super.setTextColor(candidateColorIfAccentUsedWithAlpha withAlpha (color ushr 24))
        else
            super.setTextColor(color)
    }
}
