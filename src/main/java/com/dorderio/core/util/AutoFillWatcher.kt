/*
 * Watches a field and waits for the user to type the first character of target into it while it is
 * empty. It then locks the field, types the rest of target, and fills each queued field in order.
 * Sacrificial fields get the same animated typing, while the others get their text at once. When
 * the queue is empty, every queued field becomes focusable again and focus moves to the first one,
 * or back to the watched field if none were given, before onFinished runs.
 */
package com.dorderio.core.util

import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView
import com.dorderio.core.base.runDelayed
import com.dorderio.core.view.TextInputEditText
import common.hideViewKeyboard
import java.util.ArrayDeque

// Once the first typed letter matches the target, types out the rest of it and then fills the queued fields
class AutoFillWatcher(
    private val text: TextInputEditText,
    private val target: String,
    private val onFinished: (() -> Unit)?,
    private vararg val pairs: Pair<Pair<TextView, CharSequence>, Boolean>
) : TextWatcher {

    /**
     * The queue is consumed from the front by autoFillNext, while pairs stays whole so the final
     * step can re-enable every field.
     */
    private val queue = ArrayDeque(pairs.toList())
    private var previousText: CharSequence = ""

    fun autoFillNext() {
        if (queue.isNotEmpty()) {
            queue.remove().let { (pair, sacrificial) ->
                val (v, s) = pair
                v.setFocusableState(false)
                v.editableText.clear()

                if (sacrificial) {
                    v.clearFocus()
                    // The next field is taken only from this typing's completion, so the
                    // sacrificial fields fill strictly one after another.
                    runDelayed(20L, AppendCharacter(0, v.editableText, s) { autoFillNext() })
                } else {
                    v.editableText.append(s)
                    autoFillNext()
                }
            }
        } else {
            text.setFocusableState(true)

            if (pairs.isEmpty()) {
                text.requestFocus()
            } else {
                pairs.forEach { (pair, _) ->
                    val (v) = pair
                    v.setFocusableState(true)
                }

                pairs.first().first.first.requestFocus()
                text.removeTextChangedListener(this)
            }

            onFinished?.invoke()
        }
    }

    override fun afterTextChanged(s: Editable) {
        val newS = s.toString().trim()

        // Example: with target "Dan" and the field previously empty, a trimmed "d" or "D" matches,
        // but pasting "Da" does not.
        if (previousText.isEmpty() && newS.length == 1 && newS.equals(target[0].toString(), ignoreCase = true)) {
            text.hideViewKeyboard()
            text.setFocusableState(false)
            text.removeTextChangedListener(this)
            // Typing starts at index 1 because the user already typed target[0], and the case they
            // used is kept.
            runDelayed(20L, AppendCharacter(1, s, target) { autoFillNext()  })
        }
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        previousText = s.trim()
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) { }

}
