/*
 * Lets the user pick a color with a hue slider, a saturation/value picker and a hex field, and
 * keeps the preview and the H, S, V, R, G, B labels in step. loadData wires every listener and
 * chooses the starting color, setColor and setHsv push a color into the pickers, and
 * updatePickerViews refreshes the preview, labels and hex text. Four one-shot flags are set just
 * before a programmatic change so that the listener fired by it is skipped once instead of feeding
 * back. showBrandKit and disableNoColorOption are read from the arguments in onCreate, and
 * loadData reads disableNoColorOption.
 */
package com.dorderio.app.fragments

import app.util.ThemeUtils

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.text.InputFilter
import android.view.View
import com.dorderio.app.Screen
import com.dorderio.app.model.Event
import com.dorderio.app.utilities.applyDrawableTint
import com.dorderio.app.utilities.editor.initValuePicker
import com.dorderio.app.utilities.getPaletteColors
import com.dorderio.app.utilities.hsvToIntArray
import com.dorderio.app.utilities.test.colorPicker
import com.dorderio.certificates.R
import com.dorderio.core.base.runDelayed
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.addTextReplacer
import com.dorderio.core.util.getPercentSign
import com.dorderio.core.util.trimmedText
import com.dorderio.core.util.logError
import kotlinx.android.synthetic.main.fragment_custom_color_picker.*
import app.search.ResourceToastListener
import ui.args
import ui.isActive
import utils.currentLocale
import ui.formatInt
import app.util.ThemeUtils.getColor
import app.util.ThemeUtils.getThemeColor
import com.dorderio.core.util.parseColorOrNull
import com.dorderio.core.util.toHexColor

/**
 * A [ScreenFragment] for allowing the user to pick a custom color.
 */
class CustomColorPicker : ScreenFragment() {
  companion object {
    /**
     * Marks "no color"; as an ARGB int, 0 is fully transparent black, which is what the no-color
     * button picks.
     */
    const val NONE = 0

    /**
     * Used as the retry when the hue bitmap fails: if the fragment is active, it waits 1000 ms,
     * then calls b with the slider's measured size; if huePicker is null by then, nothing happens.
     */
    fun scheduleHuePickerLoad(fragment: CustomColorPicker) {
      if (fragment.isActive) {
        runDelayed(1000L) {
          fragment.huePicker?.run {
            b(measuredWidth, measuredHeight).execute()
          }
        }
      }
    }

    /**
     * The default hsv is derived from color with colorToHSV, so callers pass hsv only when they
     * already hold it; RGB labels and hex text change only when updateHex is true.
     */
    fun updatePickerViews(
      picker: CustomColorPicker,
      color: Int,
      hsv: IntArray = FloatArray(3).apply { Color.colorToHSV(color, this) }.hsvToIntArray(),
      updateHex: Boolean = true
    ) {
      val hsvValues = hsv

      picker.vNewColorPreviewBox.setBackgroundColor(color)
      picker.currentColor = color
      picker.hsvValues = hsvValues

      val percent = getPercentSign(currentLocale()).toString()
      picker.tvSat.text = "S: ${hsvValues[1].formatInt()} $percent"
      picker.tvVal.text = "V: ${hsvValues[2].formatInt()} $percent"

      if (updateHex) {
        // If the field already parses to this color it is left as typed, so text the user is
        // entering is not rewritten.
        val hexInput = parseColorOrNull(6, picker.etHex.trimmedText())
        if (hexInput == null || hexInput != color) {
          // Set before setText so the text replacer skips parsing for exactly this one change.
          picker.ignoreHexChange = true
          // Drops the first character of the hex string before writing it.
          picker.etHex.setText(color.toHexColor().substring(1))
        }

        picker.tvRed.text = "R: ${Color.red(color).formatInt()}"
        picker.tvGreen.text = "G: ${Color.green(color).formatInt()}"
        picker.tvBlue.text = "B: ${Color.blue(color).formatInt()}"
      }
    }
  }

  /**
   * Each flag is set before a programmatic change and cleared by the listener it silences.
   */
  private var ignoreHexChange = false
  private var skipSatValUpdate = false
  private var skipHueSatUpdate = false
  private var skipHueLabelUpdate = false

  /**
   * Because setColor returns when the color is unchanged, setColor(NONE) on a fresh fragment does
   * nothing.
   */
  var currentColor = NONE
  var hsvValues = IntArray(3)

  var showBrandKit = true
  var disableNoColorOption = false

  override val screen = Screen.CUSTOM_COLOR_PICKER

  @SuppressLint("SetTextI18n")
  override fun loadData(args: Bundle?) {
    colorPicker.button.done.set(bPick)
    colorPicker.button.noColor.set(bNoColor)
    colorPicker.button.hsv.set(bHsv)
    colorPicker.button.rgb.set(bRgb)
    colorPicker.button.clearHex.set(bClear)
    colorPicker.textField.hex.set(etHex)
    colorPicker.slider.hue.set(huePicker)
    colorPicker.slider.satVal.set(satValPicker)

    // NONE means there is no previous color, so the old-color preview and arrow are hidden.
    val prevColor = this.args.getInt("item")
    if (prevColor != NONE)
      vOldColorPreviewBox.setBackgroundColor(prevColor)
    else {
      flOldColorPreviewBox.visibility = View.INVISIBLE
      ivArrowRight.visibility = View.INVISIBLE
    }

    // Uppercasing means the filter below only needs to keep 0-9 and A-F.
    etHex.filters = arrayOf(InputFilter.AllCaps())

    // Example: "#ff-00aa" becomes "#FF-00AA" and is stripped to "FF00AA"; "FF00AA112233" is cut to
    // "FF00AA11". Text that does not parse leaves the color unchanged.
    etHex.addTextReplacer { hexString ->
      var newHexString: String? = null

      if (ignoreHexChange)
        ignoreHexChange = false
      else {
        newHexString = hexString.replace("[^0-9A-F]+".toRegex(), "")

        if (newHexString.length > 8) {
          newHexString = newHexString.substring(0, 8)
        }

        parseColorOrNull(3, newHexString)?.let {
          setColor(it)
        }
      }

      newHexString
    }
    bClear.setOnClickListener { etHex.text = null }

    // Errors from updating the picker or label are logged, not thrown.
    huePicker.initValuePicker { newVal, _ ->
      if (isActive) {
        try {
          if (skipHueSatUpdate)
            skipHueSatUpdate = false
          else
            satValPicker.c(newVal.toFloat())

          if (skipHueLabelUpdate)
            skipHueLabelUpdate = false
          else
            tvHue.text = "H: ${newVal.formatInt()} \u00B0"
        } catch (t: Throwable) {
          logError(t, 6)
        }
      }
    }
    huePicker.setBitmapGenerationFailedListener { scheduleHuePickerLoad(this) }

    satValPicker.setOnColorSelectedListener { color, _ ->
      if (!skipSatValUpdate)
        setColor(color)

      skipSatValUpdate = false
    }

    huePicker.setColorPickerCompatScrollView(sv)
    satValPicker.setColorPickerCompatScrollView(sv)

    bHsv.setOnClickListener { rbHsv.performClick() }
    bRgb.setOnClickListener { rbRgb.performClick() }

    bPick.setOnClickListener(ViewClickDispatcher(this, 1))

    if (disableNoColorOption)
      bNoColor.visibility = View.GONE
    else {
      ivNoColorCircle.background.applyDrawableTint(Color.WHITE, getThemeColor(activity, android.R.attr.windowBackground, getColor(R.color.background, activity)))

      bNoColor.setOnLongClickListener(ResourceToastListener(R.string.transparent, bNoColor))

      // Also clicks Pick when the color is already NONE, because only the setColor call returns
      // early.
      bNoColor.setOnClickListener {
        setColor(NONE)
        bPick.performClick()
      }
    }

    // Replaces NONE or any gray (red equals green equals blue) with the first non-gray palette
    // color, or the theme accent once the palette runs out. It then forces saturation and value to
    // 1 if either is below 0.2. Example: 0xFF200000 has HSV (0, 1, 0.125), so it becomes (0, 1,
    // 1), which is 0xFFFF0000.
    fun bestInitialColor(prevColor: Int): Int {
      var initialColor = prevColor

      fun initialColorIsLowContrast() = Color.red(initialColor) == Color.green(initialColor) && Color.green(initialColor) == Color.blue(initialColor)

      // Lazy, so the palette is only fetched when the loop needs a replacement.
      val colors by lazy { getPaletteColors() }
      var i = 0

      while (initialColor == NONE || initialColorIsLowContrast()) {
        if (i >= colors.size) {
          initialColor = ThemeUtils.getDefaultAccentColor(activity)
          break
        }

        initialColor = colors[i]
        i++
      }

      initialColor = FloatArray(3).apply { Color.colorToHSV(initialColor, this) }.let { hSV ->
        if ((hSV[1] < .2 || hSV[2] < .2)) {
          hSV[1] = 1f
          hSV[2] = 1f
          Color.HSVToColor(hSV)
        } else
          initialColor
      }

      return initialColor
    }

    // When the previous color had to be adjusted, the labels, hex and currentColor first show the
    // previous color.
    val initialColor = when {
      prevColor != NONE -> bestInitialColor(prevColor).also {
        if (prevColor != it)
          updatePickerViews(this, prevColor)
      }

      else -> bestInitialColor(prevColor)
    }

    // The skip flags set here and in setHsv stop the resulting callbacks from overwriting those
    // fields, so the text still describes the previous color while the sliders start on the usable
    // one.
    if (prevColor != initialColor && prevColor != NONE) {
      skipHueLabelUpdate = true
      setHsv(FloatArray(3).apply { Color.colorToHSV(initialColor, this) })
    } else
      setColor(initialColor)
  }

  fun setColor(color: Int) {
    if (currentColor == color)
      return

    currentColor = color
    setHsv(FloatArray(3).apply { Color.colorToHSV(color, this) })
    updatePickerViews(this, color)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    showBrandKit = args.getBoolean("argShowBrandKitAndAddToRecent", showBrandKit)
    disableNoColorOption = args.getBoolean("argDisableNoColorOption", disableNoColorOption)
  }

  /**
   * When an HSV payload is present, it must be a FloatArray and extra an IntArray, or the casts
   * throw; that path also bypasses setColor's equality check.
   */
  fun onEventMainThread(event: Event) {
    when (event.command) {
      "cmdColorValueEdited" -> {
        if (isActive) {
          val color = event.number
          when (val hsv = event.payload) {
            null -> setColor(color)
            else -> {
              setHsv(hsv as FloatArray)
              updatePickerViews(this, color, event.extra as IntArray)
            }
          }
        }
      }
    }
  }

  /**
   * Expects [hue, saturation, value] as colorToHSV gives them, and sets the skip flags before
   * moving either picker. Math.rint rounds half to even: 359.6 gives 360, and 2.5 gives 2.
   */
  fun setHsv(it: FloatArray) {
    satValPicker.setCanUpdateHexVal(false)
    skipSatValUpdate = true
    skipHueSatUpdate = true
    satValPicker.setSaturationAndValue(it[1], it[2], false)
    huePicker.setProgress(Math.rint(it[0].toDouble()).toInt())
    satValPicker.c(it[0])
  }

  override fun getLayoutId() = R.layout.fragment_custom_color_picker

  override fun onUserVisibilityChanged(visible: Boolean) {
    if (visible) {
      huePicker.postInvalidateDelayed(10L)
    }
  }
}
