/*
 * Turns typed time text into milliseconds while no drag is active, capping it at max when max is
 * positive, and returns the text the view should show. Only when that text equals the input
 * exactly is the seek bar moved and the value reported as final, so partial or differently
 * formatted entries change nothing.
 */
package com.dorderio.app.utilities.editor

import com.dorderio.core.view.SeekBar
import helpers.formatTime
import helpers.parseTime
import kotlin.jvm.internal.Ref
import com.dorderio.core.util.Logger2
import util.decimalFormatSymbols

/**
 * @param formatReferenceTime optional supplier of a reference time used when formatting values
 */
class TimePickerInputLambda(
    private val dragging: Ref.BooleanRef,
    private val max: Long,
    private val formatReferenceTime: (() -> Long)?,
    private val listener: (ms: Long, final: Boolean) -> Unit,
    private val min: Long,
    private val seekBar: SeekBar,
    private val msPlacesAccuracy: Int
) : (String, String) -> String? {
    override fun invoke(oldS: String, s: String): String? {
        var sReturn: String? = null

        if (!dragging.element) {
            val ms = s.parseTime()?.time

            if (max > 0 && ms != null && ms > max) {
                // If the new text is only the old text with its separators removed, the old text
                // is kept; any other input above max is replaced by max.
                sReturn = if (s != oldS.replace(decimalFormatSymbols.decimalSeparator.toString(), "").replace(".", "").replace(".", "") && s != oldS.replace(":", ""))
                    if (formatReferenceTime != null) max.formatTime(formatReferenceTime!!.invoke()) else max.formatTime()
                else oldS
            } else
                sReturn = if (formatReferenceTime != null) ms?.formatTime(formatReferenceTime!!.invoke()) else ms?.formatTime()

            if (ms != null && sReturn != null && sReturn == s) {
                // Times below min are reported as min and leave the seek bar where it is.
                val valueToReport = ms.takeIf { it >= min } ?: min
                if (ms >= min) {
                    seekBar.progress = scaleToPicker(msPlacesAccuracy, ms - min)

                    Logger2.info("Time picker update final to $valueToReport")
                    listener(valueToReport, true)
                }

                listener(valueToReport, true)
            }
        }

        return sReturn
    }
}
