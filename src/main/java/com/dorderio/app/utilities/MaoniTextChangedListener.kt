/*
 * On each text change, hides the keyboard for the handler's current EditText if there is one; the
 * change details go unused.
 */
package com.dorderio.app.utilities

import kotlin.jvm.internal.Lambda

internal class MaoniTextChangedListener(private val owner: MaoniHandler) : Lambda<Unit>(4), (CharSequence, Int, Int, Int) -> Unit {
    override fun invoke(sequence: CharSequence, start: Int, before: Int, count: Int) {
        owner.editText?.hideKeyboard()
    }
}
