/*
 * Delayed last step of a drag: writes the integer into the view and reports it with final set to
 * true.
 */
package com.dorderio.app.utilities.editor

import android.widget.TextView
import ui.formatInt

class ValuePickerStopLambda(
    private val tvValue: TextView?,
    private val value: Int,
    private val listener: (value: Int, final: Boolean) -> Unit
) : () -> Unit {
    override fun invoke() {
        tvValue?.text = value.formatInt()
        listener(value, true)
    }
}
