package com.dorderio.app.utilities.editor

import android.widget.TextView
import helpers.formatTime

/**
 * @param formatReferenceTime optional supplier of a reference time used when formatting values
 */
class TimePickerStopLambda(
    private val tvValue: TextView?,
    private val formatReferenceTime: (() -> Long)?,
    private val value: Long,
    private val listener: (ms: Long, final: Boolean) -> Unit
) : () -> Unit {
    /**
     * Rewrites the final time text and reports it as final once the current events have been
     * handled.
     */
    override fun invoke() {
        // Formats against the reference time only when a supplier was given; the supplier is
        // called on every run.
        tvValue?.text = if (formatReferenceTime != null) value.formatTime(formatReferenceTime!!.invoke()) else value.formatTime()
        listener(value, true)
    }
}
