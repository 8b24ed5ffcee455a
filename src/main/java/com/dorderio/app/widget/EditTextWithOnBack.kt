/*
 * Text input field that calls an optional OnBackListener with its trimmed text when the back key
 * is released before the input method handles it.
 */
package com.dorderio.app.widget

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import com.dorderio.core.util.trimmedText
import com.dorderio.core.view.TextInputEditText

class EditTextWithOnBack : TextInputEditText {
    var onBackListener: OnBackListener? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    )

    override fun onKeyPreIme(keyCode: Int, event: KeyEvent): Boolean {
        // Only the key-up of back fires the listener, so one press calls it once; the event then
        // goes to dispatchKeyEvent, whose result is returned as handled or not.
        if (event.keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
            onBackListener?.onBack(this, trimmedText)
        }

        return dispatchKeyEvent(event)
    }

    fun setOnEditTextImeBackListener(listener: OnBackListener) {
        onBackListener = listener
    }

    fun interface OnBackListener {
        fun onBack(editText: EditTextWithOnBack, text: String)
    }
}
