/*
 * Shows the keyboard for the comment field, and does nothing if the handler's context reference or
 * its activity is gone.
 */
package com.dorderio.app.utilities

import android.widget.EditText
import ui.getActivity

internal class FeedbackLaidOutAction(private val outer: MaoniHandler, private val etComment: EditText) : () -> Unit {
    override fun invoke() {
        outer.contextRef?.get()?.getActivity()?.showKeyboard(etComment)
    }
}
