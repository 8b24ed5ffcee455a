package com.dorderio.app.utilities.editor

import android.widget.SeekBar
import com.dorderio.core.util.parseDoubleInRange
import kotlin.math.roundToInt
import helpers.roundToInteger
import kotlin.jvm.internal.Ref
import util.decimalFormatSymbols
import util.formatDecimal
import app.util.ThemeUtils.formatNumber

/**
 * Text-input handler for a picker whose seek bar counts tenths: progress 0 maps to minScaled, so a
 * typed 2.5 with minScaled 10 sets progress 15.
 */
class OneDecimalValuePickerInputLambda(
    private val dragging: Ref.BooleanRef,
    private val min: Int,
    private val manualInputMax: Int,
    private val seekBar: SeekBar,
    private val minScaled: Int,
    private val listener: (value: Float, final: Boolean) -> Unit
) : (String) -> String? {
    /**
     * @return The text to be set to in the view - this will differ from [s] when the value has been
     * clamped to the [min]/[manualInputMax] domain
     */
    override fun invoke(s: String): String? {
        var sText: String? = null

        if (!dragging.element) {
            // Negative input is only accepted when min is below zero; otherwise the lower bound is
            // 0, so values between 0 and min parse and are reported as the minimum value.
            val double = if (min < 0) s.parseDoubleInRange(min, manualInputMax, true) else s.parseDoubleInRange(0, manualInputMax, false)

            // Formats in the same style the user typed, so "3" stays "3" rather than becoming
            // "3.0" and the equality check below can match.
            sText = if (s.contains(decimalFormatSymbols.decimalSeparator)) {
                if (double != null) double.formatDecimal() else null
            } else {
                if (double != null) double.formatNumber() else null
            }

            val scaled = double?.times(10)?.roundToInteger()
            // Compares the current progress exactly, in tenths, e.g. progress 47 stays 47.
            val progress = seekBar.progress

            // Only a value whose canonical text equals the input is applied, so partial or clamped
            // input changes the text but does not move the seek bar.
            if (scaled != null && sText == s && progress != scaled - minScaled) {
                val valueToReport = if (scaled >= minScaled) {
                    seekBar.progress = scaled - minScaled
                    double!!.toFloat()
                } else {
                    seekBar.progress = 0
                    minScaled / 10f
                }

                listener(valueToReport, true)
            }
        }

        return sText
    }
}
