package com.dorderio.app.utilities.editor

import android.widget.SeekBar
import com.dorderio.core.util.parseIntegerInRange
import com.dorderio.core.util.parseNonNegativeInteger
import kotlin.jvm.internal.Ref
import ui.formatInt

/**
 * Integer text-input handler; seek bar progress equals the value minus min.
 */
class ValuePickerInputLambda(
    private val dragging: Ref.BooleanRef,
    private val min: Int,
    private val manualInputMax: Int,
    private val listener: (value: Int, final: Boolean) -> Unit,
    private val seekBar: SeekBar
) : (String) -> String? {
    /**
     * @return The text to be set to in the view - this will differ from [s] when the value has been
     * clamped to the [min]/[manualInputMax] domain
     */
    override fun invoke(s: String): String? {
        val sText: String?

        if (!dragging.element) {
            // Negative values are only parseable when min is below zero.
            val i = if (min < 0) s.parseIntegerInRange(min, manualInputMax, true) else parseNonNegativeInteger(manualInputMax, s)

            sText = i?.formatInt()

            // Partial or reformatted input, such as a leading zero, updates the text but is not
            // applied.
            if (i != null && sText == s) {
                // Below-min values, possible when min is positive, are reported as min without
                // moving the seek bar.
                val valueToReport = i.takeIf { it >= min } ?: min

                if (i >= min)
                    seekBar.progress = i - min

                listener(valueToReport, true)
            }
        } else sText = null

        return sText
    }
}
