/*
 * Shows a dialog for editing a color either as red, green and blue channels or as hue, saturation
 * and value, with the mode chosen by the type of the "item" argument. onCreate reads that argument
 * into rgbMode, valid and either color or hsv. layoutRes and initScreen then pick the layout and
 * bind, fill and bound the fields from those values, so onCreate must run first. submitColor
 * parses the fields, posts a "cmdColorValueEdited" event only when the result differs from the
 * starting values, and dismisses the dialog.
 */
package com.dorderio.app.fragments

import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.dorderio.app.model.Event
import com.dorderio.app.utilities.test.colorPicker
import com.dorderio.app.utilities.test.popup
import com.dorderio.app.utilities.toHsvIntArray
import com.dorderio.app.utilities.hsvToIntArray
import com.dorderio.certificates.R
import com.dorderio.core.fragment.DialogScreenFragment
import com.dorderio.core.util.addTextReplacer
import com.dorderio.core.util.getPercentSign
import com.dorderio.core.util.parseInteger
import com.dorderio.core.util.parseNonNegativeInteger
import com.dorderio.core.util.onImeAction
import com.dorderio.core.util.trimmedText
import com.dorderio.core.view.TextInputEditText
import util.decimalFormatSymbols
import format.formatted

/**
 * Dialog for editing a color through its RGB or HSV values.
 */
class ColorEditor : DialogScreenFragment() {
    override val screenName = "Color Editor"

    //region Argument handling
    /**
     * Whether a starting color was passed in the arguments. The fields are only filled in when it was.
     */
    var valid = true

    /**
     * Keeps track of whether the editor was displayed in RGB or HSV mode.
     */
    var rgbMode = false

    /**
     * The [Color] being edited in RGB mode.
     */
    var color = 0

    /**
     * The HSV values being edited, in the format:
     *
     * * index = 0 - hue, 0...360
     * * index = 1 - saturation, 0...100
     * * index = 2 - value, 0...100
     */
    var hsv = IntArray(3)
    //endregion

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // An Int is a packed color and selects RGB, while an IntArray or FloatArray selects HSV. A
        // Boolean only picks the mode and gives no starting color. Anything else, including a
        // missing argument, falls back to RGB with no starting color.
        when (val arg = arguments?.get("item")) {
            is Int -> {
                // [color]
                rgbMode = true
                color = arg
            }
            is IntArray -> {
                // [hsv]
                rgbMode = false
                // The array is kept as passed, and submitColor compares the field values against
                // it to decide whether anything changed.
                hsv = arg
            }
            is FloatArray -> {
                rgbMode = false
                hsv = arg.hsvToIntArray()
            }
            is Boolean -> {
                rgbMode = arg // true = RGB
                // With valid false, color stays 0 and hsv stays all zeros. In RGB mode, fields
                // parsed as 0,0,0 give Color.rgb 0xFF000000, which differs from 0, so an event is
                // posted. In HSV mode, 0,0,0 equals the zero array, so nothing is posted.
                valid = false
            }
            else -> {
                rgbMode = true
                valid = false
            }
        }
    }

    override fun configureBuilder(builder: AlertDialog.Builder) {
        // submitColor calls dismiss itself, so the OK path needs no separate dismiss.
        builder.setPositiveButton(android.R.string.ok) { _, _ -> submitColor() }
        builder.setNegativeButton(android.R.string.cancel) { _, _ -> dismiss() }
    }

    override fun onAlertDialogShown(d: AlertDialog) {
        // Registers the dialog's positive and negative buttons with popup.button, which is only
        // possible once the dialog is shown.
        popup.button.ok.set(d.getButton(DialogInterface.BUTTON_POSITIVE))
        popup.button.cancel.set(d.getButton(DialogInterface.BUTTON_NEGATIVE))
    }

    /**
     * Read when the view is inflated, so it depends on rgbMode having been set in onCreate.
     */
    override val layoutRes get() = if (rgbMode) R.layout.dialog_edit_rgb else R.layout.dialog_edit_hsv

    override fun initScreen(state: Bundle?) {
        // Without a starting color the fields are not filled in and keep the text the layout
        // defines, but they are still bound and limited.

        if (rgbMode) {
            // The fields are registered with colorPicker.textField before they are filled.
            colorPicker.textField.rgbRed.set(requireView().findViewById<TextInputEditText>(R.id.etRed))
            colorPicker.textField.rgbGreen.set(requireView().findViewById<TextInputEditText>(R.id.etGreen))
            colorPicker.textField.rgbBlue.set(requireView().findViewById<TextInputEditText>(R.id.etBlue))

            requireView().apply {
                if (valid) {
                    findViewById<TextInputEditText>(R.id.etRed).setText(Color.red(color).formatted)
                    findViewById<TextInputEditText>(R.id.etGreen).setText(Color.green(color).formatted)
                    findViewById<TextInputEditText>(R.id.etBlue).setText(Color.blue(color).formatted)
                }

                // Each replacer passes the typed text through parseNonNegativeInteger with 255 as
                // the bound, the top of one 8-bit channel.
                findViewById<TextInputEditText>(R.id.etRed).addTextReplacer {
                    parseNonNegativeInteger(255, it)?.formatted
                }
                findViewById<TextInputEditText>(R.id.etGreen).addTextReplacer {
                    parseNonNegativeInteger(255, it)?.formatted
                }
                findViewById<TextInputEditText>(R.id.etBlue).addTextReplacer {
                    parseNonNegativeInteger(255, it)?.formatted
                }

                // The IME action on the last RGB field submits in the same way as the OK button.
                findViewById<TextInputEditText>(R.id.etBlue).onImeAction {
                    submitColor()
                }
            }
        } else {
            colorPicker.textField.hsvHue.set(requireView().findViewById<TextInputEditText>(R.id.etHue))
            colorPicker.textField.hsvSat.set(requireView().findViewById<TextInputEditText>(R.id.etSat))
            colorPicker.textField.hsvVal.set(requireView().findViewById<TextInputEditText>(R.id.etVal))

            // The percent sign comes from the locale's decimal format symbols and is shown next to
            // the saturation and value fields.
            val percentSign = getPercentSign(decimalFormatSymbols()).toString()
            requireView().findViewById<TextView>(R.id.tvSatPercent).text = percentSign
            requireView().findViewById<TextView>(R.id.tvValPercent).text = percentSign

            if (valid) {
                requireView().findViewById<TextInputEditText>(R.id.etHue).setText(hsv[0].formatted)
                requireView().findViewById<TextInputEditText>(R.id.etSat).setText(hsv[1].formatted)
                requireView().findViewById<TextInputEditText>(R.id.etVal).setText(hsv[2].formatted)
            }

            // The bounds match the ranges of hsv: 360 for hue and 100 for saturation and value.
            requireView().findViewById<TextInputEditText>(R.id.etHue).addTextReplacer {
                parseNonNegativeInteger(360, it)?.formatted
            }
            requireView().findViewById<TextInputEditText>(R.id.etSat).addTextReplacer {
                parseNonNegativeInteger(100, it)?.formatted
            }
            requireView().findViewById<TextInputEditText>(R.id.etVal).addTextReplacer {
                parseNonNegativeInteger(100, it)?.formatted
            }

            requireView().findViewById<TextInputEditText>(R.id.etVal).onImeAction {
                submitColor()
            }
        }
    }

    private fun submitColor() {
        if (rgbMode) {
            // Empty or unparsable text falls back to defaultValue, so a blank field counts as 0.
            val r = requireView().findViewById<TextInputEditText>(R.id.etRed).trimmedText().parseInteger() ?: defaultValue
            val g = requireView().findViewById<TextInputEditText>(R.id.etGreen).trimmedText().parseInteger() ?: defaultValue
            val b = requireView().findViewById<TextInputEditText>(R.id.etBlue).trimmedText().parseInteger() ?: defaultValue

            // Color.rgb sets alpha to 255, so for example 255,0,0 gives 0xFFFF0000.
            val rgb = Color.rgb(r, g, b)

            if (rgb != color)
                Event("cmdColorValueEdited", null, rgb).post(0L)
        } else {
            val h = requireView().findViewById<TextInputEditText>(R.id.etHue).trimmedText().parseInteger() ?: defaultValue
            val s = requireView().findViewById<TextInputEditText>(R.id.etSat).trimmedText().parseInteger() ?: defaultValue
            val v = requireView().findViewById<TextInputEditText>(R.id.etVal).trimmedText().parseInteger() ?: defaultValue

            // Android's float HSV takes saturation and value as fractions, so for example s = 50
            // becomes 0.5f, while hue stays in degrees.
            val hsvFloat = floatArrayOf(h.toFloat(), s / 100f, v / 100f)
            val hsvInt = intArrayOf(h, s, v)

            // The integer form is compared with the starting hsv, so resubmitting unchanged values
            // posts nothing. The event carries the packed color together with both the float and
            // integer forms.
            if (!hsvInt.contentEquals(hsv)) {
                Event("cmdColorValueEdited", null, Color.HSVToColor(hsvFloat), null, hsvFloat, hsvInt).post(0L)
            }
        }

        // Dismisses whether or not an event was posted.
        dismiss()
    }

    companion object {
        /**
         * The value used for any field that is empty or does not parse as an integer.
         */
        const val defaultValue = 0
    }
}
