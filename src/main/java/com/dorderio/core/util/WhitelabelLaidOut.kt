/*
 * Applies the shared edit-text style, with fixed arguments, to any given EditText.
 */
package com.dorderio.core.util

import android.widget.EditText

object WhitelabelLaidOut : (EditText) -> Unit {

    override fun invoke(text: EditText) {
        text.applyEditTextStyle(null, true, 1)
    }
}
