/*
 * Sets up an EditText so its text is rewritten as a formatted integer, returning null when the
 * text does not parse.
 */
package com.dorderio.app.fragments.editor

import android.widget.EditText
import com.dorderio.core.util.addTextReplacer
import com.dorderio.core.util.parseInteger
import ui.formatInt

internal val dialogSetup: EditText.() -> Unit = {
    addTextReplacer { formatInt(it.parseInteger() ?: return@addTextReplacer null) }
}
