/*
 * Connects an integer seek bar to a text view and a listener, where the value is progress plus
 * min, shown on every change and reported. The dragging flag is shared with the input lambda.
 * Reports during a drag are throttled. A drag ends with an immediate non-final report, then a
 * delayed final one from ValuePickerStopLambda.
 */
package com.dorderio.app.utilities.editor

import android.widget.SeekBar
import android.widget.TextView
import com.dorderio.app.model.Event
import com.dorderio.core.base.runDelayed
import kotlin.jvm.internal.Ref
import com.dorderio.core.util.Logger2
import ui.formatInt
import com.dorderio.app.utilities.hideKeyboard

class ValuePickerListener(
    private val min: Int,
    private val dragging: Ref.BooleanRef,
    private val valueView: TextView?,
    private val maxUpdatesPerSecond: Int,
    private val listener: (value: Int, final: Boolean) -> Unit,
    private val blockPullOut: Boolean
) : SeekBar.OnSeekBarChangeListener {

    private var lastUpdateTime = 0L

    private fun logValueUpdate(value: Int, timestamp: Long) {
        Logger2.info("Value picker update to $value (${timestamp - lastUpdateTime}ms since last update)")
        lastUpdateTime = timestamp
    }

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        val timestamp = System.currentTimeMillis()
        // Example: progress 12 with min -5 gives 7.
        val value = progress + min

        if (fromUser || dragging.element) {
            valueView?.clearFocus()
            valueView?.text = value.formatInt()

            // Only reports are throttled, not the text; at 10 per second they must be at least 100
            // ms apart, and zero or below reports every change.
            if (maxUpdatesPerSecond <= 0 || timestamp - lastUpdateTime >= 1000L / maxUpdatesPerSecond) {
                logValueUpdate(value, timestamp)
                listener(value, false)
            }
        } else {
            // Changes made outside a touch or drag report as final without throttling.
            logValueUpdate(value, timestamp)
            listener(value, true)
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

        val value = seekBar.progress + min
        Logger2.info("Value picker update final to $value")
        listener(value, false)

        // Report the final value once more after one throttle interval
        runDelayed(if (maxUpdatesPerSecond > 0) 1000L / maxUpdatesPerSecond else 0L, ValuePickerStopLambda(valueView, value, listener))
    }
}
