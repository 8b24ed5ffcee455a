/*
 * Puts a formatted zero into the field when defaultToZero is set and the trimmed text is empty,
 * then clears the field's focus.
 */
package com.dorderio.app.fragments.library

import com.dorderio.app.widget.EditTextWithOnBack
import com.dorderio.core.util.trimmedText
import ui.formatInt
import app.fragments.ClearFocusRunnable

internal class DoOnChangeAction(
  internal val defaultToZero: Boolean,
  internal val et: EditTextWithOnBack
) : () -> Unit {

  override fun invoke() {
    if (defaultToZero && et.trimmedText.isEmpty())
      et.setText(formatInt(0))

    // Posting defers the focus change to the field's message queue, so it runs after any text set
    // above.
    et.post(ClearFocusRunnable(et))
  }

}
