/*
 * Text-change callback that turns on the character counter once the text length reaches limit, but
 * only for untagged fields; a tagged field gets a zero maximum and no counter.
 */
package com.dorderio.app.activity.main

import android.widget.EditText
import com.google.android.material.textfield.TextInputLayout
import kotlin.jvm.internal.Lambda

internal class CharacterLimitWatcher(val til: TextInputLayout?, val et: EditText, val limit: Int) : Lambda<Unit>(4), (CharSequence, Int, Int, Int) -> Unit {

    override fun invoke(text: CharSequence, start: Int, before: Int, count: Int) {
        til?.run {
            counterMaxLength = if (et.tag == null) limit else 0
            isCounterEnabled = text.length >= limit && et.tag == null
        }
    }
}
