/*
 * Delayed last step of a drag: writes the value into the view, dropping a trailing decimal
 * separator, and reports it as final.
 */
package com.dorderio.app.utilities.editor

import android.widget.TextView
import util.decimalFormatSymbols
import util.formatDecimal

class OneDecimalValuePickerStopLambda(
    private val tvValue: TextView?,
    private val value: Double,
    private val listener: (value: Float, final: Boolean) -> Unit
) : () -> Unit {
    override fun invoke() {
        tvValue?.text = value.formatDecimal().removeSuffix(decimalFormatSymbols.decimalSeparator.toString())
        listener(value.toFloat(), true)
    }
}
