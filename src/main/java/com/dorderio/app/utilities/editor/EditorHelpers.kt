/*
 * Links a seek bar to an optional text field so both edit the same number, and offers scaling
 * helpers between milliseconds and picker units plus a lookup of editor feature flags in the app
 * config. Each init function first removes the bar's listener, then sets the bar range and the
 * initial value shown on the bar and in the field. If the view is an EditText, it adds a text
 * replacer and focus handling. Last, it installs a bar listener. The text replacer and the bar
 * listener share one BooleanRef and both report to the caller's listener. The watcher is returned
 * only when a text replacer was added.
 */
package com.dorderio.app.utilities.editor

import android.text.InputType
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import com.dorderio.app.Dorderio
import com.dorderio.core.util.addTextReplacer
import com.dorderio.core.util.addTextReplacerWithComparison
import com.dorderio.core.util.clearFocusOnImeAction
import com.dorderio.core.view.TextInputEditText
import helpers.formatTime as formatAsMillis
import app.billing2.DecimalKeyListener
import kotlin.jvm.internal.Ref
import kotlin.math.pow
import kotlin.math.roundToInt
import com.dorderio.core.util.Logger2
import app.search.CallbackTextWatcher
import app.util.ThemeUtils

/** The top of the view in screen coordinates. */
private val View.yOnScreen: Int get() = IntArray(2).also { getLocationOnScreen(it) }[1]

/** How far the view is moved down from its place, in pixels; a focused field is moved up with it. */
private var View.yOffset: Int
    get() = translationY.roundToInt()
    set(value) { translationY = value.toFloat() }

/**
 * Sets the keyboard to a Done action that clears focus. On focus gain with blockPullOut, if the
 * field's top is above the screen, the whole root view is moved down by that amount, so yOnScreen
 * -40 gives the root translationY 40. Losing focus, or any other case, puts the root back at 0.
 */
fun initTextInputFocus(view: TextView, blockPullOut: Boolean, onFocusChange: ((Boolean) -> Unit)?) {
    with(view) {
        imeOptions = EditorInfo.IME_FLAG_NO_FULLSCREEN + EditorInfo.IME_ACTION_DONE
        clearFocusOnImeAction(null)
        onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            v.rootView.yOffset = if (hasFocus && blockPullOut && v.yOnScreen < 0)
                -v.yOnScreen
            else
                0

            onFocusChange?.invoke(hasFocus)
        }
    }
}

/**
 * Holds values with one decimal place on the bar as tenths, offset by min. With min 2 and max 5
 * the bar max is 30, and a value of 3.4 becomes 34 and progress 14.
 */
fun initOneDecimalValuePicker(
    bar: SeekBar,
    view: TextView,
    min: Int,
    max: Int,
    defaultValue: Int,
    value: Float? = null,
    contentDescription: String? = null,
    listener: (final: Boolean, value: Float) -> Unit
): CallbackTextWatcher? {
    val minAsInt = min * 10
    val maxAsInt = max * 10

    val valueAsInt = value?.let { (10 * it).roundToInt() }

    // One instance is passed to both the text replacer and the bar listener, so the two share the
    // same flag.
    val ignoreTextChanges = Ref.BooleanRef()

    val singleDecimal = 10

    var h: CallbackTextWatcher? = null

    contentDescription?.let {
        bar.contentDescription = it
    }
    // Detached first so that setting max and progress below does not fire the previous listener.
    bar.setOnSeekBarChangeListener(null)
    bar.max = maxAsInt - minAsInt  // This also may trigger a change in the progress value
    valueAsInt?.let { v ->
        view.text = ThemeUtils.formatDecimal(v.toDouble() / 10).removeSuffix(ThemeUtils.decimalFormatSymbols.decimalSeparator.toString())

        bar.progress = v - minAsInt
    }
    if (view is EditText) {
        // The signed flag is added only when min is negative, so the keyboard offers a minus sign
        // only if a negative value is allowed.
        view.inputType = if (min < 0) InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED else InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL

        h = view.addTextReplacer(
            OneDecimalValuePickerInputLambda(ignoreTextChanges, min, defaultValue, bar, minAsInt) { v, final -> listener(final, v) }
        )

        initTextInputFocus(view, blockPullOut = false, null)
    }

    bar.setOnSeekBarChangeListener(OneDecimalValuePickerListener(minAsInt, ignoreTextChanges, view, singleDecimal, { v, final -> listener(final, v) }, false))

    return h
}

/**
 * Bar units depend on msPlacesAccuracy. A positive min sets the bar max: min 5000 ms at accuracy 1
 * gives 50. If min is 0 or less, the bar keeps its current max. A value of 2300 ms at accuracy 1
 * shows as progress 23. A null text skips all field setup, and the returned watcher is then null.
 */
fun initTimePicker(
    bar: com.dorderio.core.view.SeekBar,
    text: TextInputEditText?,
    min: Long,
    value: Long? = null,
    msPlacesAccuracy: Int = 1,
    onFocusChange: ((Boolean) -> Unit)? = null,
    listener: (value: Long, final: Boolean) -> Unit
): CallbackTextWatcher? {
    val ignoreTextChanges = Ref.BooleanRef()

    var h: CallbackTextWatcher? = null
    bar.setOnSeekBarChangeListener(null)
    if (min > 0)
        // Max must be in place before progress is set below.
        bar.max = scaleToPicker(msPlacesAccuracy, min - 0L) // Set max before setting progress

    value?.let {
        val msValue = it - 0L
        text?.setText(msValue.formatAsMillis())
        bar.progress = scaleToPicker(msPlacesAccuracy, msValue)
    }
    if (text is EditText) {

        text.keyListener = DecimalKeyListener.DecimalKeyListenerFactory.forTextView(text)

        text.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL

        h = text.addTextReplacerWithComparison(
            TimePickerInputLambda(ignoreTextChanges, min, null, { ms, final -> listener(ms, final) }, 0L, bar, msPlacesAccuracy)
        )

        initTextInputFocus(text, blockPullOut = true, onFocusChange)
    }

    bar.setOnSeekBarChangeListener(TimePickerListener(ignoreTextChanges, 0L, text, null, { ms, final -> listener(ms, final) }, msPlacesAccuracy, blockPullOut = true))

    return h
}

/**
 * Works in whole numbers, with the bar offset by min. With min -10 and max 10 the bar max is 20,
 * and a value of 3 gives progress 13. If defaultValue is not given, it is max.
 */
fun initValuePicker(
        bar: SeekBar,
        view: TextView? = null,
        min: Int = 0,
        max: Int = bar.max,
        defaultValue: Int = max, value: Int? = null,
        blockPullOut: Boolean = false,
        contentDescription: String? = null,
        listener: (final: Boolean, value: Float) -> Unit
): CallbackTextWatcher? {
    val maxUpdatesPerSecond = 10

    val ignoreTextChanges = Ref.BooleanRef()
    var h: CallbackTextWatcher? = null

    contentDescription?.let {
        bar.contentDescription = it
    }
    bar.setOnSeekBarChangeListener(null)
    bar.max = max - min  // This also may trigger a change in the progress value
    value?.let { v ->

        view?.text = ThemeUtils.formatInt(v)

        bar.progress = v - min
    }
    if (view is EditText) {
        view.inputType = if (min < 0) InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED else InputType.TYPE_CLASS_NUMBER

        h = view.addTextReplacer(ValuePickerInputLambda(ignoreTextChanges, min, defaultValue, { v, final -> listener(final, v.toFloat()) }, bar))

        initTextInputFocus(view, blockPullOut, null)
    }

    bar.setOnSeekBarChangeListener(ValuePickerListener(min, ignoreTextChanges, view, maxUpdatesPerSecond, { v, final -> listener(final, v.toFloat()) }, blockPullOut))

    return h
}

val ignoredUrlFragments = arrayOf(
        "/assets/build/",
        "fonts.googleapis.com/",
        "/gtm.js?id=",
        "/all.js",
        "/analytics.js",
        "/doescoverpageexist",
        "/favicon",
        "/api/user/current",
        "/business/users/me",
        "/logos/editor_logo.png",
        "/logos/webrand-logo.png",
        "/impression.php/",
        "/connect/xd_arbiter/",
        "/connect/ping?client_id=",
        "/library/fonts",
        "/api/page/by_pagenumber",
        "/api/management/formatgroups",
        "/r/collect",
        "/ads/ga-audiences",
        "/brand/companies",
        "/brand/designs"
)

/**
 * Returns true only when the config has an "editor" object whose key s is boolean true. A missing
 * config is reported and gives false, as does a missing key.
 */
fun isEditorFeatureSupported(s: String): Boolean {
    if (Dorderio.config == null)
        Logger2.report(Exception("Can't get supported in Editor, disabling $s"))

    return Dorderio.config?.optJSONObject("editor")?.optBoolean(s, false) == true
}

// Converts a picker value with 0 to 2 decimal places of seconds into milliseconds
fun scaleByUnit(value: Int, msPlacesAccuracy: Int)
        = if (msPlacesAccuracy < 0 || msPlacesAccuracy > 2)
            /**
             * An accuracy outside 0 to 2 passes the value through unchanged.
             */
            value.toLong()
        else
            value.toLong() * when (msPlacesAccuracy) {
                // The multiplier is milliseconds per picker step. At accuracy 1, a picker value of
                // 23 becomes 2300 ms.
                0 -> 1000L
                1 -> 100L
                2 -> 10L
                else -> throw IllegalStateException("Impossible state")
            }

// Converts milliseconds back into a rounded picker value
fun scaleToPicker(msPlacesAccuracy: Int, value: Long)
        = if (msPlacesAccuracy < 0 || msPlacesAccuracy > 2)
            value.toInt()
        else {
            // Divides by 10^(3 - accuracy): 1000 for 0, 100 for 1 and 10 for 2. At accuracy 1,
            // 1250 ms gives 12.5, which roundToInt makes 13.
            val scaledPickerValue = value / 10.0.pow(3 - msPlacesAccuracy)
            val scaledIntegerPickerValue = scaledPickerValue.roundToInt()
            scaledIntegerPickerValue
        }
