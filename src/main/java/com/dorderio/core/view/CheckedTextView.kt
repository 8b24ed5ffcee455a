package com.dorderio.core.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatCheckedTextView
import com.dorderio.core.util.applyWhitelabelCheckMark

/** A checked text view whose check mark takes the app's accent color, as the other core views. */
open class CheckedTextView : AppCompatCheckedTextView {
    /**
     * Each constructor applies the check mark, because inflation from XML and creation in code use
     * different constructors.
     */
    constructor(context: Context) : super(context) { applyWhitelabelCheckMark(context) }
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) { applyWhitelabelCheckMark(context) }
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) { applyWhitelabelCheckMark(context) }
}
