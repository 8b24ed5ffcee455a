/*
 * Drives a seek bar whose progress counts tenths above min, turning each change into a one-decimal
 * value for the optional text view and the listener. The dragging flag is shared with the input
 * lambda. Reports during a drag are throttled. A drag ends with an immediate non-final report,
 * then a delayed final one from OneDecimalValuePickerStopLambda.
 */
package com.dorderio.app.utilities.editor

import android.widget.SeekBar
import android.widget.TextView
import com.dorderio.app.model.Event
import com.dorderio.core.base.runDelayed
import kotlin.jvm.internal.Ref
import com.dorderio.core.util.Logger2
import util.formatDecimal
import com.dorderio.app.utilities.hideKeyboard

class OneDecimalValuePickerListener(
    private val min: Int,
    private val dragging: Ref.BooleanRef,
    private val valueView: TextView?,
    private val maxUpdatesPerSecond: Int,
    private val listener: (value: Float, final: Boolean) -> Unit,
    private val blockPullOut: Boolean
) : SeekBar.OnSeekBarChangeListener {

    /**
     * Time of the last report; starting at 0 lets the first update always pass the throttle.
     */
    private var lastUpdateTime = 0L

    private fun logValueUpdate(value: Double, timestamp: Long) {
        Logger2.info("Value picker update to $value (${timestamp - lastUpdateTime}ms since last update)")
        lastUpdateTime = timestamp
    }

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        val timestamp = System.currentTimeMillis()
        // Example: progress 37 with min 5 gives 4.2.
        val value = (progress + min) / 10.0

        if (fromUser || dragging.element) {
            valueView?.clearFocus()
            valueView?.text = value.formatDecimal()

            // Only reports are throttled, not the text; at 4 per second they must be 250 ms apart,
            // and zero or below disables the limit.
            if (maxUpdatesPerSecond <= 0 || timestamp - lastUpdateTime >= 1000L / maxUpdatesPerSecond) {
                logValueUpdate(value, timestamp)
                listener(value.toFloat(), false)
            }
        } else {
            // Progress changes made outside a touch or drag report as final and skip the throttle.
            logValueUpdate(value, timestamp)
            listener(value.toFloat(), true)
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
        dragging.element = true

        valueView?.hideKeyboard()

        if (blockPullOut)
            Event("cmdBlockPullOutPicker", blocked = true).post(0L)
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        dragging.element = false

        if (blockPullOut)
            Event("cmdBlockPullOutPicker", blocked = false).post(0L)

        val value = (seekBar.progress + min) / 10.0
        Logger2.info("Value picker update final to $value")
        listener(value.toFloat(), false)

        // Report the final value once more after one throttle interval
        runDelayed(if (maxUpdatesPerSecond > 0) 1000L / maxUpdatesPerSecond else 0L, OneDecimalValuePickerStopLambda(valueView, value, listener))
    }
}
