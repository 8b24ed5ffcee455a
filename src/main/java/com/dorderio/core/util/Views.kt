/*
 * View, text-field and layout extensions merged into the HelpersKt class with the other helper
 * files. Most are thin Java-callable wrappers over helpers such as setVisibilityAnimated,
 * inflateView and onGlobalLayout, so several names lead to the same call. The parts with their own
 * logic are the text watchers, the editable and keyboard toggles, and applyWindowInsets.
 * applyWindowInsets captures the padding at call time and adds the system insets to it on every
 * insets dispatch.
 */
@file:JvmMultifileClass
@file:JvmName("HelpersKt")

package com.dorderio.core.util

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.view.TextInputEditText

//<editor-fold desc="Text">
fun TextView.textString(): String = text.toString()

/** Calls [listener] with the text, start, before and count of every change. */
fun TextView.onTextChanged(listener: (CharSequence, Int, Int, Int) -> Unit): TextWatcher =
    object : TextWatcher {
        // Only onTextChanged forwards to the listener; the other callbacks do nothing. The watcher
        // is returned so callers can later pass it to removeTextChangedListener.
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) = Unit
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) = listener(s, start, before, count)
        override fun afterTextChanged(s: Editable) = Unit
    }.also { addTextChangedListener(it) }

/** Calls [listener] with the new text of every change. */
@JvmName("onTextChangedTo")
fun TextView.onTextChanged(listener: (CharSequence) -> Unit): TextWatcher =
    onTextChanged { s, _, _, _ -> listener(s) }

/** Lets the user type into the field or not, keeping it readable either way. */
fun EditText.setEditable(editable: Boolean) {
    // Focusability is switched rather than isEnabled, so a field that cannot be edited keeps its
    // normal look and stays readable.
    isFocusable = editable
    isFocusableInTouchMode = editable
    isCursorVisible = editable
    if (!editable)
        // Dropping the focus stops a field that is being edited from taking further typing right
        // away.
        clearFocus()
}

fun EditText.setEditableAndFocusable(editable: Boolean) {
    setEditable(editable)
    // isEnabled is forced to true, so a field disabled earlier, for example by setInputEnabled,
    // becomes usable again whatever editable is.
    isEnabled = true
}

/** Blocks input while [pending] is true, e.g. while a request runs. */
fun View.setInputEnabled(pending: Boolean) {
    // The flag is inverted: passing true disables the view.
    isEnabled = !pending
}

/** Types [target] into the field once its first letter is typed, then calls [onFinished]. */
fun TextInputEditText.addAutoFill(target: String, onFinished: (() -> Unit)?) {
    // An empty target adds no watcher.
    if (target.isNotEmpty())
        addTextChangedListener(AutoFillWatcher(this, target, onFinished))
}

/** Hides the keyboard while [hide] is true and gives the field the focus and keyboard back after. */
fun EditText.toggleKeyboard(hide: Boolean) {
    // Without an input method manager, nothing happens.
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager ?: return
    if (hide) {
        imm.hideSoftInputFromWindow(windowToken, 0)
        clearFocus()
    } else if (requestFocus())
        imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
}

/** Sets the text of a string resource, leaving the view empty when the resource is missing. */
fun TextView.setTextSafely(@StringRes textId: Int) {
    try {
        setText(textId)
    } catch (e: Resources.NotFoundException) {
        writeLog(Log.WARN, null, e)
        text = ""
    }
}
//</editor-fold>

//<editor-fold desc="Visibility">
fun View.changeVisibility(visibility: Int) = setVisibilityAnimated(visibility)

fun setViewVisibility(visibility: Int, view: View) = view.setVisibilityAnimated(visibility)

fun setVisibilityOf(visibility: Int, view: View?) = view?.setVisibilityAnimated(visibility)
//</editor-fold>

//<editor-fold desc="Inflation">
fun inflateLayout(@LayoutRes layoutId: Int, activity: Activity): View = activity.inflateActivityLayout(layoutId)

fun inflate(@LayoutRes layoutId: Int, activity: Activity): View = activity.inflateActivityLayout(layoutId)

fun ViewGroup.inflate(@LayoutRes layoutId: Int, attachToRoot: Boolean): View = inflateView(layoutId, attachToRoot)

fun inflateInto(group: ViewGroup, @LayoutRes layoutId: Int, attachToRoot: Boolean): View = group.inflateView(layoutId, attachToRoot)

/**
 * Unlike inflateInto, this inflates directly with a LayoutInflater from the group's context.
 */
fun inflateItem(group: ViewGroup, @LayoutRes layoutId: Int, attachToRoot: Boolean): View =
    LayoutInflater.from(group.context).inflate(layoutId, group, attachToRoot)
//</editor-fold>

//<editor-fold desc="Layout">
val View.hasLaidOut: Boolean
    get() = isLaidOutWithSize()

fun <V : View> doOnLayout(view: V, fragment: Fragment?, onLayout: (V) -> Unit) = view.onLaidOut(fragment, onLayout)

fun <V : View> doOnLayoutIf(view: V, fragment: Fragment?, condition: V.() -> Boolean, onLayout: (V) -> Unit) =
    view.onGlobalLayout(fragment, condition, false, onLayout)

/** Runs [onLayout] after every layout of the view. */
fun <V : View> V.onLayoutChanges(onLayout: (V) -> Unit) = observeLayout(null, true, onLayout)

/** Adds the system window insets to the view's padding, plus [extra] pixels on the insetted sides. */
fun View.applyWindowInsets(extra: Int, vertical: Boolean) {
    // The padding is read once here, so each insets dispatch adds to the original padding instead
    // of piling onto insets added before.
    val left = paddingLeft
    val top = paddingTop
    val right = paddingRight
    val bottom = paddingBottom
    // With padding 16, a top inset of 24 and extra 8, vertical true gives a top padding of 48.
    // Vertical false keeps the top at 16 but still pads left and right.
    ViewCompat.setOnApplyWindowInsetsListener(this) { v, insets ->
        v.setPadding(
            left + insets.systemWindowInsetLeft + extra,
            if (vertical) top + insets.systemWindowInsetTop + extra else top,
            right + insets.systemWindowInsetRight + extra,
            if (vertical) bottom + insets.systemWindowInsetBottom + extra else bottom
        )
        // The insets are returned unchanged rather than consumed.
        insets
    }
    // This requests a new dispatch, so the padding is applied even when the first dispatch has
    // already happened.
    ViewCompat.requestApplyInsets(this)
}

fun getToolbarActivityFromView(view: View?): ToolbarActivity? = view?.getParentToolbarActivity()
//</editor-fold>

/** Hides the soft keyboard from whatever view has the focus. */
fun Activity.hideKeyboard() {
    // When nothing has focus, the decor view's window token is used instead; without a window,
    // nothing happens.
    val view = currentFocus ?: window?.decorView ?: return
    (getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.hideSoftInputFromWindow(view.windowToken, 0)
}
