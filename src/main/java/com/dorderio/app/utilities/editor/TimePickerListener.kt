/*
 * Maps seek bar progress back to milliseconds through scaleByUnit plus min, shows the formatted
 * time and reports each user change as non-final. There is no throttle, and progress changes made
 * outside a touch or drag are ignored. When the touch ends, the final value is reported by
 * TimePickerStopLambda, posted with no delay.
 */
package com.dorderio.app.utilities.editor

import android.widget.SeekBar
import android.widget.TextView
import com.dorderio.app.model.Event
import com.dorderio.core.base.runDelayed
import helpers.formatTime
import kotlin.jvm.internal.Ref
import com.dorderio.core.util.Logger2
import com.dorderio.app.utilities.hideKeyboard

/**
 * @param formatReferenceTime optional supplier of a reference time used when formatting values
 */
class TimePickerListener(
    private val dragging: Ref.BooleanRef,
    private val min: Long,
    private val valueView: TextView?,
    private val formatReferenceTime: (() -> Long)?,
    private val listener: (ms: Long, final: Boolean) -> Unit,
    private val msPlacesAccuracy: Int,
    private val blockPullOut: Boolean
) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        if (fromUser || dragging.element) {
            val ms = scaleByUnit(progress, msPlacesAccuracy) + min
            valueView?.clearFocus()
            // The reference time supplier is called again on every change, so each format uses its
            // current result.
            valueView?.text = if (formatReferenceTime != null) ms.formatTime(formatReferenceTime!!.invoke()) else ms.formatTime()
            Logger2.info("Value picker update to $ms")
            listener(ms, false)
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
        // Setting dragging makes the input lambda ignore typed text until the touch ends.
        dragging.element = true
        valueView?.hideKeyboard()
        if (blockPullOut)
            Event("cmdBlockPullOutPicker", blocked = true).post(0L)
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        dragging.element = false
        if (blockPullOut)
            Event("cmdBlockPullOutPicker", blocked = false).post(0L)

        val ms = scaleByUnit(seekBar.progress, msPlacesAccuracy) + min
        Logger2.info("Time picker update final to $ms")
        runDelayed(0L, TimePickerStopLambda(valueView, formatReferenceTime, ms, listener))
    }
}
