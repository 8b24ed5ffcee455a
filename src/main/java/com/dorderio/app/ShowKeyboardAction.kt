/*
 * Shows the soft keyboard for the given EditText through the sign-in activity when invoked.
 */
package com.dorderio.app

import android.widget.EditText
import com.dorderio.app.utilities.showKeyboard

private class ShowKeyboardAction(
    private val signIn: SignIn,
    private val editText: EditText
) : () -> Unit {
    override fun invoke() {
        signIn.activity.showKeyboard(editText)
    }
}
