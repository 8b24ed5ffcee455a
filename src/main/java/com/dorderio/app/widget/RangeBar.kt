/*
 * Material range bar that re-themes colors set in XML when the app's accent differs from the
 * default accent. Every constructor calls applyThemeColors after the library constructor, so the
 * XML values have already been applied and can be overridden. A color is replaced only when
 * isSameColor matches it to the current accent. The replacement is the default accent with the XML
 * color's alpha kept, so the component stays on the default accent.
 */
package com.dorderio.app.widget

import android.content.Context
import android.util.AttributeSet
import androidx.core.graphics.alpha
import com.dorderio.core.util.withAlpha
import com.dorderio.certificates.R
import com.dorderio.core.util.isSameColor
import app.util.ThemeUtils

class RangeBar : com.appyvet.materialrangebar.RangeBar {
    constructor(context: Context) : super(context) {
        applyThemeColors(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        applyThemeColors(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        applyThemeColors(context, attrs)
    }

    fun applyThemeColors(ctx: Context, attrs: AttributeSet?) {
        val tintColor = ThemeUtils.getAccentColor(ctx)
        val defaultTintColor = ThemeUtils.getDefaultAccentColor(ctx)

        // Without attributes, or when the accent is already the default, nothing is changed.
        if (attrs != null && defaultTintColor != tintColor) {
            val ta = ctx.obtainStyledAttributes(attrs, R.styleable.RangeBar)

            if (ta.hasValue(1)) {
                val connectingLineColor = ta.getColor(1, 0)

                // For example, a connecting line set in XML to the accent at half alpha becomes
                // the default accent at the same half alpha.
                if (connectingLineColor.isSameColor(tintColor))
                    setConnectingLineColor(defaultTintColor.withAlpha(connectingLineColor.alpha))
            }

            if (ta.hasValue(7)) {
                val pinColor = ta.getColor(7, 0)

                if (pinColor.isSameColor(tintColor))
                    setPinColor(defaultTintColor.withAlpha(pinColor.alpha))
            }

            if (ta.hasValue(21)) {
                val thumbColor = ta.getColor(21, 0)

                if (thumbColor.isSameColor(tintColor))
                    setThumbColor(defaultTintColor.withAlpha(thumbColor.alpha))
            }

            // The styled attribute array is released once all three values have been read.
            ta.recycle()
        }
    }
}
