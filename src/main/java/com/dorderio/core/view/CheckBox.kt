/*
 * Subclasses MaterialCheckBox so that construction runs applyWhitelabelButton, each attach to a
 * window runs applyWhitelabelTint, and Int text colors matching the background accent are swapped
 * for it.
 */
package com.dorderio.core.view

import android.content.Context
import android.util.AttributeSet
import com.dorderio.core.util.withAlpha
import com.dorderio.core.util.applyWhitelabelButton
import com.dorderio.core.util.isSameColor
import com.dorderio.core.util.applyWhitelabelTint
import com.google.android.material.checkbox.MaterialCheckBox
import app.util.ThemeUtils

open class CheckBox : MaterialCheckBox {
    constructor(context: Context) : super(context) { this.applyWhitelabelButton(context) }
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) { this.applyWhitelabelButton(context) }
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) { this.applyWhitelabelButton(context) }

    /**
     * The method is final so that subclasses cannot skip the tint; it runs after super on every
     * attach, not just the first.
     */
    final override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        applyWhitelabelTint()
    }

    // Text in a color matching the background accent is tinted with that accent, keeping its alpha
    override fun setTextColor(textColor: Int) {
        // In the layout editor no color is set. A matching color with alpha 0x40 becomes the
        // background accent at alpha 64.
        if (isInEditMode) {
            return
        } else {
            val c = context?.let { ThemeUtils.getBackgroundAccent(it) }
            if (c != null && c.isSameColor(textColor))
                super.setTextColor(c.withAlpha((textColor ushr 24)))
            else
                super.setTextColor(textColor)
        }
    }
}
