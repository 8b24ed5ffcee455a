/*
 * Resolves text typed into a state field to an entry of the activity's code-to-name map. The field
 * is then rewritten as the name with the code in brackets, and the code is stored in its tag. A
 * typed code is tried first, then a collator-equal full name. Only when county is non-null is a
 * shared capitalised word tried. Input that resolves to nothing clears both text and tag, so the
 * tag holds a code only for a resolved state.
 */
package com.dorderio.app.activity.main

import android.text.Editable
import android.widget.EditText
import com.dorderio.certificates.R
import kotlin.jvm.internal.Lambda
import app.util.ThemeUtils.formatString
import java.text.Collator

internal class StateNameWatcher(
    val activity: OrderPrintAddressActivity,
    val splitRegex: Regex,
    val text: EditText,
    val county: String?,
    val collator: Collator
) : Lambda<Unit>(1), (Editable) -> Unit {
    override fun invoke(editable: Editable) {
        activity.stateTextWatcher?.let { twState ->
            val query = editable.toString()
            val queryWords = query.split(splitRegex)

            // The watcher is detached while the field is rewritten, so setText does not re-enter
            // this callback; it is reattached at the end.
            text.removeTextChangedListener(twState)

            if (query.isNotEmpty() && activity.stateNames.containsKey(query)) {
                text.tag = query
                text.setText(formatString(R.string.s1_s2_in_brackets, activity.stateNames.getValue(query), query))
            } else if (query.isNotEmpty()) {
                val exactMatch = activity.stateNames.entries.firstOrNull {
                    collator.equals(it.value, query)
                }
                // Otherwise match a capitalised word of the state name against a capitalised word of the input
                val res = exactMatch ?: county?.let {
                    activity.stateNames.entries.firstOrNull {
                        it.value.split(splitRegex).any { stateWord ->
                            val word1 = stateWord.firstOrNull()
                            word1?.isUpperCase() == true && queryWords.any { val word2 = it.firstOrNull()
                                word2?.isUpperCase() == true && collator.equals(stateWord, it) }
                        }
                    }
                }

                if (res != null) {
                    text.tag = res.key
                    text.setText(formatString(R.string.s1_s2_in_brackets, res.value, res.key))
                } else {
                    text.tag = null
                    text.text = null
                }
            } else {
                text.tag = null
                text.text = null
            }

            text.addTextChangedListener(twState)
        }
    }
}
