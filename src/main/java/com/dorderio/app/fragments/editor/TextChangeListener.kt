/*
 * Posts a cmdTextChanged event tagged with the Layers instance's hash code, but only while the
 * text field is focusable and focused.
 */
package com.dorderio.app.fragments.editor

import com.dorderio.app.model.Event
import com.dorderio.certificates.R
import app.util.ThemeUtils

class TextChangeListener(val holder: Layers.ViewHolder, val layers: Layers) : (CharSequence, Int, Int, Int) -> Unit {
    override fun invoke(chars: CharSequence, _checker: Int, __checker: Int, _qualifier: Int) {
        if (holder.textField.isFocusable && holder.textField.isFocused)
            // Empty text is sent as the double-tap hint string, so the event never carries an
            // empty value.
            Event("cmdTextChanged", chars.takeIf { it.isNotEmpty() }?.toString() ?: ThemeUtils.getString(R.string.double_tap_on_text_to_edit), layers.hashCode(), null, null, null, null, null, null, false).post(0L)
    }
}
