/*
 * Runs after an edit and passes the recorded old text and the new text to replace. If that returns
 * a different, non-null string, it writes it back into the view and restores the caret. Any
 * failure while doing so is logged rather than thrown.
 */
package com.dorderio.core.util

import android.text.Editable
import android.widget.EditText
import android.widget.TextView
import com.dorderio.core.util.logError
import kotlin.jvm.internal.Ref
import kotlin.math.max
import kotlin.math.min

class ComparisonReplacer(
    private val replace: (oldS: String, newS: String) -> String?,
    private val oldS: Ref.ObjectRef<String>,
    private val view: TextView
) : (Editable) -> Unit {

    override fun invoke(s: Editable) {
        val newS = s.toString()

        if (newS.isNotEmpty()) {
            val replacement = replace(oldS.element, newS)

            if (replacement != null && newS != replacement) {
                try {
                    // The caret is clamped to the replacement's length, so a caret at 7 with a
                    // 5-character replacement lands at 5.
                    val selectionStart = view.selectionStart
                    view.text = replacement
                    (view as? EditText)?.setSelection(max(0, min(selectionStart, replacement.length)))
                } catch (t: Throwable) {
                    logError(t, 6)
                }
            }
        }
    }
}
