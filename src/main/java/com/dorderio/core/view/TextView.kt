/*
 * A text view that replaces its typeface with one of the app fonts chosen by the current bold and
 * italic style, then applies whitelabel text. A fontFamily set in the layout or style is kept
 * unless a subclass turns on alwaysApplyDefaultFontFirst. On each touch-down it drops an existing
 * selection. A negative selection on spannable text becomes a selection of the whole text. Any
 * text color that matches the theme text color is replaced by the theme color with the requested
 * alpha.
 */
package com.dorderio.core.view

import android.annotation.SuppressLint
import android.content.Context
import android.text.Selection
import android.text.Spannable
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.R
import androidx.appcompat.widget.AppCompatTextView
import com.dorderio.core.util.applyWhitelabelText
import com.dorderio.core.util.isSameColor
import app.search.AppUtils
import com.dorderio.core.util.Logger2
import com.dorderio.core.util.textColor as themeTextColor

open class TextView : AppCompatTextView {

    constructor(context: Context) : super(context) {
        applyFontStyle(context, null, android.R.attr.textViewStyle)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        applyFontStyle(context, attrs, android.R.attr.textViewStyle)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        applyFontStyle(context, attrs, defStyleAttr)
    }

    @SuppressLint("PrivateResource", "CustomViewStyleable")
    fun applyFontStyle(context: Context, attrs: AttributeSet?, defStyle: Int) {
        // Without attributes (code-created views), or in the layout editor, the else branch
        // applies the app font unconditionally; fontFamily is only checked here.
        if (attrs != null && !isInEditMode) {
            if (alwaysApplyDefaultFontFirst)
                applyTypefaceStyle()

            val array = context.obtainStyledAttributes(
                attrs,
                R.styleable.AppCompatTextView,
                defStyle,
                0
            )
            // When alwaysApplyDefaultFontFirst is true the font was already applied above, so this
            // guard keeps it from being applied a second time.
            if (!array.hasValue(R.styleable.AppCompatTextView_fontFamily) && !alwaysApplyDefaultFontFirst)
                applyTypefaceStyle()

            // The TypedArray must be recycled once read; the only value needed is the fontFamily
            // check.
            array.recycle()
        } else {
            applyTypefaceStyle()
        }

        applyWhitelabelText(context)
    }

    /**
     * Overriding this with true makes the app font replace the typeface before attributes are
     * read, even when fontFamily is set.
     */
    open val alwaysApplyDefaultFontFirst: Boolean
        get() = false

    fun applyTypefaceStyle() {
        // Reads the style of the typeface already set, e.g. by textStyle, so bold and italic
        // together give boldItalicFont; a null typeface gets the default font.
        val typeface = this.typeface
        AppUtils.instance.applyFont(
            this, when {
                typeface == null -> AppUtils.defaultFont

                typeface.isBold && typeface.isItalic ->
                    AppUtils.boldItalicFont

                typeface.isBold -> AppUtils.boldFont

                typeface.isItalic -> AppUtils.italicFont
                else -> AppUtils.defaultFont
            }
        )
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        // The text is set to null and back, so an existing selection is dropped before super
        // handles the touch.
        if (selectionStart != selectionEnd && event.actionMasked == MotionEvent.ACTION_DOWN) {
            val text = this.text
            setText(null)
            setText(text)
        }

        return super.dispatchTouchEvent(event)
    }

    override fun onSelectionChanged(selStart: Int, selEnd: Int) {
        // Bounds such as (-1, -1) on spannable text become a selection from 0 to the text length.
        if ((selStart < 0 || selEnd < 0) && text is Spannable) {
            val text = this.text

            Selection.setSelection(text as Spannable, 0, text.length)
        } else {
            super.onSelectionChanged(selStart, selEnd)
        }
    }

    override fun setTextColor(color: Int) {
        // In edit mode no color is set at all.
        if (!isInEditMode) {
            val themeColor = context?.let { themeTextColor(it) }
            // A text color matching the theme color takes the theme color with the requested alpha
            if (themeColor != null && themeColor.isSameColor(color)) {
                // color shr 24 and 0xff extracts the alpha byte; 0x80FF0000 gives 0x80, which is
                // 128.
                super.setTextColor(Logger2.withAlpha(themeColor, color shr 24 and 0xff))
            } else {
                super.setTextColor(color)
            }
        }
    }
}
