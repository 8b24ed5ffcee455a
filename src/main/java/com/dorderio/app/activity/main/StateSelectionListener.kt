/*
 * Applies a state picked from a list by index: the code goes into the field's tag, and the text
 * becomes the name with the code in brackets.
 */
package com.dorderio.app.activity.main

import android.widget.EditText
import com.dorderio.certificates.R
import kotlin.jvm.internal.Lambda
import app.util.ThemeUtils.formatString
internal class StateSelectionListener(
    val stateEntries: List<Map.Entry<String, String>>,
    val text: EditText,
    val activity: OrderPrintAddressActivity
) : Lambda<Unit>(1), (Int) -> Unit {
    override fun invoke(which: Int) {
        stateEntries[which].let { (code, name) ->
            text.tag = code
            // The text is rewritten only when a state watcher exists, with the watcher detached so
            // the change is not resolved again.
            activity.stateTextWatcher?.let { tw ->
                text.removeTextChangedListener(tw)
                text.setText(formatString(R.string.s1_s2_in_brackets, name, code))
                text.addTextChangedListener(tw)
            }
        }
    }
}
