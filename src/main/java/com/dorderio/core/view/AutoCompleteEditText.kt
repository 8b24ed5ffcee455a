/*
 * AutoCompleteTextView that applies the app font matching its typeface style in every constructor
 * and opts out of autofill from API 26 on. Backgrounds are passed through roundCutOut whenever it
 * sits inside a TextInputLayout.
 */
package com.dorderio.core.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import app.search.AppUtils
import com.dorderio.core.util.findTextInputLayout
import com.google.android.material.textfield.roundCutOut

open class AutoCompleteEditText : AppCompatAutoCompleteTextView {
    constructor(context: Context) : super(context) {
        applyFontStyle()
    }

    fun applyFontStyle() {
        // Bold and italic maps to boldItalicFont, bold to boldFont, italic to italicFont, anything
        // else to defaultFont; a null typeface also gets defaultFont.
        typeface?.let {
            AppUtils.applyFont(
                AppUtils.instance,
                this,
                when {
                    it.isBold && it.isItalic -> AppUtils.boldItalicFont
                    it.isBold -> AppUtils.boldFont
                    it.isItalic -> AppUtils.italicFont
                    else -> AppUtils.defaultFont
                }
            )
            return
        }

        AppUtils.applyFont(AppUtils.instance, this, AppUtils.defaultFont)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        applyFontStyle()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        applyFontStyle()
    }

    /**
     * Below API 26 the inherited type is kept; from API 26 on, AUTOFILL_TYPE_NONE tells the
     * autofill framework to skip this field.
     */
    override fun getAutofillType(): Int =
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            @Suppress("DEPRECATION")
            super.getAutofillType()
        }
        else
            View.AUTOFILL_TYPE_NONE

    override fun setBackground(background: Drawable?) {
        // If no TextInputLayout is found, or roundCutOut returns null, the background is set
        // unchanged.
        super.setBackground(findTextInputLayout()?.let { roundCutOut(it, background) } ?: background)
    }
}
