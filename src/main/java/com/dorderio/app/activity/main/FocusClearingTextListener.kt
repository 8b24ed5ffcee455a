/*
 * Back-key listener that only clears focus from the edit field, ignoring the text.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.widget.EditTextWithOnBack

class FocusClearingTextListener : EditTextWithOnBack.OnBackListener {
    override fun onBack(ctrl: EditTextWithOnBack, text: String) {
        ctrl.clearFocus()
    }
}
