/*
 * Subclasses the Material FloatingActionButton and, unless the accent equals
 * getDefaultAccentColor, recolors a background tint whose enabled color matches the accent to
 * baseAccent. It then moves a ripple and image tint matching the on-accent color to
 * getViewPrimaryColor. It uses Button's state arrays and touches no font or stroke.
 */
package com.dorderio.core.view

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import com.dorderio.core.util.withAlpha
import com.dorderio.core.util.isSameColor
import app.util.ThemeUtils
import app.search.AppUtils

open class FloatingActionButton : com.google.android.material.floatingactionbutton.FloatingActionButton {
    constructor(context: Context) : super(context) { applyThemeColors(context) }
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) { applyThemeColors(context) }
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) { applyThemeColors(context) }

    // Recolors background, ripple and image tint that use the theme accent
    fun applyThemeColors(context: Context) {
        if (isInEditMode)
            return

        val accent = ThemeUtils.getAccentColor(context)
        val baseAccent = ThemeUtils.getDefaultAccentColor(context)

        if (baseAccent == accent)
            return

        val bgList = backgroundTintList
        // Unlike Button, the enabled-state color is compared rather than the default, with 0 when
        // no entry matches.
        val bgColor = bgList?.getColorForState(ENABLED_STATE_SET, 0)

        if (bgList != null && bgColor != null && accent.isSameColor(bgColor)) {
            val onAccent = ThemeUtils.getAccentForegroundColor(context)

            // Two entries in Button.enabledStateSets order: the enabled entry takes its alpha from
            // the enabled color, and the fallback entry takes it from the default color.
            setBackgroundTintList(ColorStateList(
                    Button.enabledStateSets,
                    intArrayOf(
                            baseAccent.withAlpha(bgList.getColorForState(ENABLED_STATE_SET, bgColor).ushr(24)),
                            baseAccent.withAlpha(bgList.defaultColor.ushr(24))
                    )
            ))

            // When the view's primary color equals the on-accent color, the ripple and image tint
            // are left unchanged.
            if (ThemeUtils.getViewPrimaryColor(this) != onAccent) {
                val rippleList = rippleColorStateList
                val rippleColor = rippleList?.getColorForState(ENABLED_STATE_SET, 0)

                if (rippleList != null && rippleColor != null && onAccent.isSameColor(rippleColor)) {
                    setRippleColor(ColorStateList(
                            Button.rippleStateSets,
                            intArrayOf(
                                    ThemeUtils.getViewPrimaryColor(this).withAlpha(rippleList.getColorForState(PRESSED_STATE_SET, rippleColor).ushr(24)),
                                    ThemeUtils.getViewPrimaryColor(this).withAlpha(rippleList.getColorForState(FOCUSED_STATE_SET, rippleColor).ushr(24)),
                                    ThemeUtils.getViewPrimaryColor(this).withAlpha(rippleList.getColorForState(Button.stateHovered, rippleColor).ushr(24)),
                                    ThemeUtils.getViewPrimaryColor(this).withAlpha(rippleList.defaultColor.ushr(24))
                            )
                    ))
                }

                val imageTintList = this.imageTintList
                val textColor = imageTintList?.getColorForState(ENABLED_STATE_SET, 0)

                // The image tint becomes the view's primary color at the enabled tint's alpha,
                // applied through AppUtils.setImageTint.
                if (onAccent.isSameColor(textColor))
                    AppUtils.setImageTint(this, ThemeUtils.getViewPrimaryColor(this).withAlpha(textColor!!.ushr(24)))
            }
        }
    }
}
