/*
 * Recolors an image view when ThemeUtils.getAccentColor differs from
 * ThemeUtils.getDefaultAccentColor, putting the second color in place of the first in the stroke,
 * the background or the image tint. Constructors read an optional stroke width and then call
 * applyWhitelabelColors. setBackground calls it again for each new background, unless
 * backgroundColorSet marks that background as coming from setBackgroundColor.
 */
package com.dorderio.core.view

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.ShapeDrawable
import android.os.Build
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.dorderio.core.util.isSameColor
import com.dorderio.core.util.withAlpha
import com.dorderio.certificates.R.styleable as StyleableRes
import app.search.AppUtils
import app.util.ThemeUtils

/**
 * Whitelabel-aware ImageView that supports stroke background.
 */
open class ImageView : AppCompatImageView {

    /**
     * Raised just before the framework wraps a color in a new ColorDrawable and hands it to
     * setBackground, which consumes the flag and clears it.
     */
    private var backgroundColorSet = false
    /**
     * Stays 0 when there are no attributes or no whitelabelStrokeWidth attribute, and 0 skips the
     * stroke step.
     */
    private var strokeWidth = 0

    constructor(context: Context) : super(context) {
        applyWhitelabelColors(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        readStrokeWidth(attrs, 0)
        applyWhitelabelColors(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        readStrokeWidth(attrs, defStyleAttr)
        applyWhitelabelColors(context)
    }

    fun readStrokeWidth(attrs: AttributeSet?, defStyleAttr: Int) {
        if (attrs != null) {
            val a = context.obtainStyledAttributes(attrs, StyleableRes.ImageView, defStyleAttr, 0)
            if (a.hasValue(StyleableRes.ImageView_whitelabelStrokeWidth))
                strokeWidth = a.getDimensionPixelSize(StyleableRes.ImageView_whitelabelStrokeWidth, 0)
            a.recycle()
        }
    }

    fun applyWhitelabelColors(context: Context) {
        if (isInEditMode)
            return

        val accentColor = ThemeUtils.getAccentColor(context)
        val whitelabelAccentColor = ThemeUtils.getDefaultAccentColor(context)

        // Nothing changes when both colors match. Of the background tint, ShapeDrawable paint,
        // GradientDrawable fill and image tint, only the first whose color isSameColor the accent
        // is replaced.
        if (whitelabelAccentColor != accentColor) {
            if (strokeWidth > 0)
                (background as? GradientDrawable)?.setStroke(strokeWidth, whitelabelAccentColor)

            var accentColorUsedWithAlpha = false

            if (accentColor isSameColor backgroundTintList?.defaultColor) {
                accentColorUsedWithAlpha = true

                AppUtils.setBackgroundTint(whitelabelAccentColor, this)
            } else {
                if (accentColor isSameColor (background as? ShapeDrawable)?.paint?.color) {
                    // mutate keeps the change off any drawables that share state with this one,
                    // such as other users of the same resource.
                    accentColorUsedWithAlpha = true

                    (background.mutate() as ShapeDrawable).paint.color = whitelabelAccentColor
                } else if (
                    Build.VERSION.SDK_INT > Build.VERSION_CODES.M &&
                    accentColor isSameColor (background as? GradientDrawable)?.color?.defaultColor
                ) {
                    // GradientDrawable.getColor exists only from API 24. The fill's alpha byte is
                    // kept: a fill of 0x40xxxxxx gives ushr 24 = 64, which is passed to withAlpha
                    // along with the new accent.
                    accentColorUsedWithAlpha = true

                    val gradientDrawable = background.mutate() as GradientDrawable
                    gradientDrawable.setColor(
                        whitelabelAccentColor withAlpha (gradientDrawable.color!!.defaultColor ushr 24)
                    )
                } else if (accentColor isSameColor imageTintList?.defaultColor) {
                    AppUtils.setImageTint(
                        this,
                        whitelabelAccentColor withAlpha (accentColor ushr 24)
                    )
                }
            }

            // Runs only after a background match. An image tint matching getAccentForegroundColor
            // is then switched to getPrimaryColor.
            if (accentColorUsedWithAlpha) {
                val primaryColor = ThemeUtils.getAccentForegroundColor(context)
                val whitelabelPrimaryColor = ThemeUtils.getPrimaryColor(context)

                if (whitelabelPrimaryColor != primaryColor) {
                    if (
                        primaryColor isSameColor
                        imageTintList?.defaultColor
                    )
                        AppUtils.setImageTint(this, whitelabelPrimaryColor)
                }
            }
        }
    }

    override fun setBackground(background: Drawable?) {
        super.setBackground(background)

        if (backgroundColorSet)
            backgroundColorSet = false
        else
            applyWhitelabelColors(context)
    }

    override fun setBackgroundColor(color: Int) {
        // An existing ColorDrawable is recolored in place without a call to setBackground. The
        // flag must stay down in that case, or it would swallow the next real background.
        if (background !is ColorDrawable)
            backgroundColorSet = true

        super.setBackgroundColor(color)
    }
}
