/*
 * Focuses a text layer only if the holder still shows the given position. It opens the keyboard on
 * the text field.
 */
package com.dorderio.app.fragments.editor

import com.dorderio.app.utilities.showKeyboard
import com.dorderio.certificates.R
import com.dorderio.core.util.trimmedText
import app.util.ThemeUtils

class EditFocusSelect(private val position: Int?, val holder: Layers.ViewHolder, val layers: Layers) : () -> Unit {
    override fun invoke() {
        if (position != null && position == holder.recyclerPosition) {
            layers.activity?.showKeyboard(holder.textField)

            // When the field still holds the double-tap hint, all of it is selected, so typing
            // replaces it.
            if (holder.textField.trimmedText == ThemeUtils.getString(R.string.double_tap_on_text_to_edit)) {
                holder.textField.setSelection(0, holder.textField.length())
            }
        }
    }
}
