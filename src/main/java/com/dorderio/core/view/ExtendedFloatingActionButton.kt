/*
 * Subclasses the Material ExtendedFloatingActionButton with the same font and recoloring steps as
 * Button, using its own copies of the state arrays. Construction picks a font and, unless the
 * accent equals getDefaultAccentColor, rebuilds lists that match it. The first branch handles an
 * accent background and may move ripple and text to the primary color. The second branch moves
 * stroke, transparent background and text to baseAccent, keeping each entry's alpha.
 */
package com.dorderio.core.view

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import com.dorderio.core.util.withAlpha
import com.dorderio.core.util.isSameColor
import app.util.ThemeUtils
import app.search.AppUtils

open class ExtendedFloatingActionButton : com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton {
    constructor(context: Context) : super(context) { applyThemeColors(context) }
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) { applyThemeColors(context) }
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) { applyThemeColors(context) }

    // Applies the app font, then recolors background, ripple, stroke and text that use the theme accent
    fun applyThemeColors(context: Context) {
        // The font is chosen by the current typeface's style, defaulting to buttonFont when there
        // is no typeface. A false result from applyFont falls back to making the current typeface
        // bold.
        with(AppUtils.instance) {
            if (!applyFont(this@ExtendedFloatingActionButton, typeface?.run {
                        when {
                            isBold && isItalic -> boldItalicFont
                            isBold -> boldFont
                            isItalic -> italicFont
                            else -> buttonFont
                        }
                    } ?: buttonFont))
                setTypeface(typeface, Typeface.BOLD)
        }

        // The font step has already run at this point; the theme color lookups are skipped in the
        // layout editor.
        if (isInEditMode)
            return

        val baseAccent = ThemeUtils.getDefaultAccentColor(context)
        val accent = ThemeUtils.getAccentColor(context)

        if (baseAccent == accent)
            return

        val primaryColor = ThemeUtils.getPrimaryColor(context)

        val bgList = backgroundTintList
        val bgColor = bgList?.defaultColor

        // Alphas are taken with ushr 24; for example, 0xCC000000 yields 204.
        if (bgList != null && bgColor != null && accent.isSameColor(bgColor)) {
            val onAccent = ThemeUtils.getAccentForegroundColor(context)

            // The list is enabled then empty, because the first matching entry wins and the empty
            // set matches every state. Enabled alpha 255 and default alpha 61 give baseAccent at
            // 255 and at 61.
            setBackgroundTintList(ColorStateList(
                enabledStateSets,
                intArrayOf(
                    baseAccent.withAlpha(bgList.getColorForState(ENABLED_STATE_SET, bgColor).ushr(24)),
                    baseAccent.withAlpha(bgColor.ushr(24))
                )
            ))

            // The ripple and text swap to the primary color is skipped when it equals the
            // on-accent color.
            if (primaryColor != onAccent) {
                val rippleList = rippleColor
                val rippleColor = rippleList?.defaultColor

                // The pressed, focused and hovered entries each keep the old alpha for that state,
                // with the default alpha as fallback.
                if (rippleList != null && rippleColor != null && onAccent.isSameColor(rippleColor)) {
                    setRippleColor(ColorStateList(
                        rippleStateSets,
                        intArrayOf(
                            primaryColor.withAlpha(rippleList.getColorForState(PRESSED_STATE_SET, rippleColor).ushr(24)),
                            primaryColor.withAlpha(rippleList.getColorForState(FOCUSED_STATE_SET, rippleColor).ushr(24)),
                            primaryColor.withAlpha(rippleList.getColorForState(stateHovered, rippleColor).ushr(24)),
                            primaryColor.withAlpha(rippleColor.ushr(24))
                        )
                    ))
                }

                val textList = textColors
                val textColor = textList.defaultColor

                // The ColorStateList overload is used here, so the Int override below does not
                // run.
                if (onAccent.isSameColor(textColor))
                    setTextColor(ColorStateList(
                        enabledStateSets,
                        intArrayOf(
                            primaryColor.withAlpha(textList.getColorForState(ENABLED_STATE_SET, textColor).ushr(24)),
                            primaryColor.withAlpha(textColor.ushr(24))
                        )
                    ))
            }
        } else {
            // Lists with an accent default have already gone through the first branch, so this
            // mainly applies to a transparent default. The checked entry becomes baseAccent at the
            // checked alpha, using the accent as fallback.
            if (bgList != null && (accent.isSameColor(bgColor) || bgColor == Color.TRANSPARENT))
                setBackgroundTintList(ColorStateList(checkedStateSets,
                    intArrayOf(baseAccent.withAlpha(bgList.getColorForState(stateChecked, accent).ushr(24)), bgColor ?: baseAccent)))

            val strokeList = strokeColor
            val strokeColor = strokeList?.defaultColor

            // A default stroke matching the accent moves both entries. If only the checked stroke
            // matches, the default stroke is left as is.
            if (strokeList != null && strokeColor != null && accent.isSameColor(strokeColor))
                setStrokeColor(ColorStateList(checkedStateSets,
                    intArrayOf(baseAccent.withAlpha(strokeList.getColorForState(stateChecked, strokeColor).ushr(24)), baseAccent.withAlpha(strokeColor.ushr(24)))))
            else if (strokeList != null && strokeColor != null && accent.isSameColor(strokeList.getColorForState(stateChecked, strokeColor)))
                setStrokeColor(ColorStateList(checkedStateSets,
                    intArrayOf(baseAccent.withAlpha(strokeList.getColorForState(stateChecked, strokeColor).ushr(24)), strokeColor)))

            val textList = textColors
            val textColor = textList.defaultColor

            if (accent.isSameColor(textColor)) {
                // With no stroke list, the text gets checkable, checked and enabled states first,
                // then checkable and enabled, then enabled, then any, so that the most specific
                // match wins.
                setTextColor(if (strokeList != null) {
                    ColorStateList(
                        enabledStateSets,
                        intArrayOf(
                            baseAccent.withAlpha(textList.getColorForState(ENABLED_STATE_SET, textColor).ushr(24)),
                            baseAccent.withAlpha(textColor.ushr(24))
                        )
                    )
                } else {
                    ColorStateList(
                        checkableStateSets,
                        intArrayOf(
                            baseAccent.withAlpha(textList.getColorForState(stateCheckableCheckedEnabled, textColor).ushr(24)),
                            baseAccent.withAlpha(textList.getColorForState(stateCheckableEnabled, textColor).ushr(24)),
                            baseAccent.withAlpha(textList.getColorForState(ENABLED_STATE_SET, textColor).ushr(24)),
                            baseAccent.withAlpha(textColor.ushr(24))
                        )
                    )
                })
            }
        }
    }

    // Text in a color matching the background accent is tinted with that accent, keeping its alpha
    override fun setTextColor(textColor: Int) {
        // Nothing is set in the layout editor. A color matching getBackgroundAccent is replaced by
        // it, keeping the alpha byte.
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

    companion object {
        @JvmField
        val stateHovered = intArrayOf(android.R.attr.state_hovered)
        @JvmField
        val stateChecked = intArrayOf(android.R.attr.state_checked)
        @JvmField
        val stateCheckableCheckedEnabled = intArrayOf(android.R.attr.state_checkable, android.R.attr.state_checked, android.R.attr.state_enabled)
        @JvmField
        val stateCheckableEnabled = intArrayOf(android.R.attr.state_checkable, android.R.attr.state_enabled)
        @JvmField
        val rippleStateSets = arrayOf(PRESSED_STATE_SET, FOCUSED_STATE_SET, stateHovered, intArrayOf())
        @JvmField
        val enabledStateSets = arrayOf(ENABLED_STATE_SET, intArrayOf())
        @JvmField
        val checkedStateSets = arrayOf(stateChecked, intArrayOf())
        @JvmField
        val checkableStateSets = arrayOf(stateCheckableCheckedEnabled, stateCheckableEnabled, ENABLED_STATE_SET, intArrayOf())
    }
}
