/*
 * Edit text for a TextInputLayout that applies an AppUtils font and whitelabeled text colors at
 * construction, and applyEditTextStyle on each attach. It mirrors its drawable state onto the
 * layout's start icon. New backgrounds pass through roundCutOut whenever a TextInputLayout
 * encloses the field.
 */
package com.dorderio.core.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import com.dorderio.core.util.applyEditTextStyle
import com.dorderio.core.util.applyTextColors
import com.dorderio.core.util.findTextInputLayout
import com.google.android.material.textfield.roundCutOut
import com.dorderio.core.util.logError
import app.search.AppUtils

open class TextInputEditText : com.google.android.material.textfield.TextInputEditText {
    constructor(context: Context) : super(context) {
        applyWhitelabelFont(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        applyWhitelabelFont(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        applyWhitelabelFont(context)
    }

    fun applyWhitelabelFont(context: Context) {
        AppUtils.applyFont(
            AppUtils.instance,
            this,
            typeface.let {
                // Bold and italic together is tested first; a null typeface falls back to
                // defaultFont.
                when {
                    it == null -> AppUtils.defaultFont
                    it.isBold && it.isItalic -> AppUtils.boldItalicFont
                    it.isBold -> AppUtils.boldFont
                    it.isItalic -> AppUtils.italicFont
                    else -> AppUtils.defaultFont
                }
            }
        )

        applyTextColors(context, whitelabeled = true)
    }

    public final override fun drawableStateChanged() {
        super.drawableStateChanged()

        try {
            findTextInputLayout()?.let {
                // Drawable.setState returns true only when the icon's look changed, and only then
                // are this view and the icon redrawn. Lookup errors are logged instead of thrown.
                if (it.startIconDrawable?.setState(drawableState) == true) {
                    invalidate()
                    findTextInputLayout()?.startIconDrawable?.invalidateSelf()
                }
            }
        } catch (e: Throwable) {
            logError(e, 2)
        }
    }

    public final override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        applyEditTextStyle(includeColors = true)
    }

    override fun setBackground(background: Drawable?) {
        super.setBackground(
            findTextInputLayout()?.let {
                it.roundCutOut(background)
            } ?: background
        )
    }
}
