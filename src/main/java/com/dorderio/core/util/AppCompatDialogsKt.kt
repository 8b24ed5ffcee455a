/*
 * Builds, shows and updates AppCompat-styled alert dialogs with Anko's AlertBuilder. The many
 * Context and Fragment overloads all end up in the lambda-based alertCompat, which needs an
 * activity from ThemeUtils.getActivity; Fragment versions first go through their activity.
 * showAlertDialog then shows a builder, styles its list, tags each button with a content
 * description and turns any failure into a null result. The checkbox, edit-text and progress
 * dialogs inflate a layout in a themed context, wire up its views, and pass it in as the custom
 * view. The Dialog.setProgress* functions later update a shown progress dialog by finding those
 * same view ids.
 */
@file:JvmName("AppCompatDialogsKt")

package com.dorderio.core.util

import android.app.Dialog
import android.content.Context
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.ContextThemeWrapper
import androidx.fragment.app.Fragment
import com.google.android.material.textfield.TextInputLayout
import com.dorderio.core.util.Logger2
import app.search.FragmentUtils
import org.jetbrains.anko.AlertBuilder
import org.jetbrains.anko.alert
import org.jetbrains.anko.appcompat.v7.Appcompat
import app.resource.LayoutIds
import app.resource.StyleIds
import app.resources.ViewIds
import app.util.ThemeUtils
import kotlin.math.roundToInt

/**
 * Every other alertCompat overload, except alertCompatSelector, ends up here. When
 * ThemeUtils.getActivity finds no activity, the result is null and configBuilder never runs, so
 * callers must handle null.
 */
fun Context.alertCompat(configBuilder: AlertBuilder<out AlertDialog>.() -> Unit): AlertBuilder<AlertDialog>? =
    ThemeUtils.getActivity(this)?.alert(Appcompat, configBuilder)

/** A dialog with [message] and, when given, [title]; null when no activity can be found. */
fun Context.alertCompat(message: CharSequence?, title: CharSequence?, configBuilder: (AlertBuilder<out AlertDialog>.() -> Unit)? = null): AlertBuilder<AlertDialog>? =
    alertCompat {
        // A null title or message leaves the builder's default untouched. configBuilder runs last,
        // so it can override either value.
        title?.let { this.title = it }
        message?.let { this.message = it }

        configBuilder?.invoke(this)
    }

/**
 * This overload takes resource ids instead of text and simply forwards to alertCompatResource.
 */
fun Context.alertCompat(@StringRes messageRes: Int, @StringRes titleRes: Int? = null, configBuilder: (AlertBuilder<out AlertDialog>.() -> Unit)? = null): AlertBuilder<AlertDialog>? =
    alertCompatResource(messageRes, titleRes, configBuilder)

/**
 * The result is also null while the fragment has no activity.
 */
fun Fragment.alertCompat(message: CharSequence?, title: CharSequence?, configBuilder: (AlertBuilder<out AlertDialog>.() -> Unit)? = null): AlertBuilder<AlertDialog>? =
    activity?.alertCompat(message, title, configBuilder)

fun Fragment.alertCompat(@StringRes messageRes: Int, @StringRes titleRes: Int? = null, configBuilder: (AlertBuilder<out AlertDialog>.() -> Unit)? = null): AlertBuilder<AlertDialog>? =
    activity?.alertCompatResource(messageRes, titleRes, configBuilder)

/**
 * Unlike alertCompat(message, title), the message here is non-null and is always set.
 */
fun Context.alertCompatMessage(message: String, title: String?, configBuilder: (AlertBuilder<out AlertDialog>.() -> Unit)?): AlertBuilder<AlertDialog>? =
    alertCompat {
        title?.let { this.title = it }
        this.message = message

        configBuilder?.invoke(this)
    }

fun Fragment.alertCompatMessage(message: String, title: String?, configBuilder: (AlertBuilder<out AlertDialog>.() -> Unit)?): AlertBuilder<AlertDialog>? = activity?.alertCompatMessage(message, title, configBuilder)

fun Context.alertCompatMessageShort(message: String, configBuilder: (AlertBuilder<out AlertDialog>.() -> Unit)?): AlertBuilder<AlertDialog>? =
    alertCompatMessage(message, null, configBuilder)

/**
 * The message comes from a string resource. A null titleRes leaves the dialog without a title.
 */
fun Context.alertCompatResource(@StringRes messageRes: Int, @StringRes titleRes: Int? = null, configBuilder: (AlertBuilder<out AlertDialog>.() -> Unit)? = null): AlertBuilder<AlertDialog>? =
    alertCompat {
        titleRes?.let { titleResource = it }
        messageResource = messageRes

        configBuilder?.invoke(this)
    }

fun Fragment.alertCompatResource(@StringRes messageRes: Int, @StringRes titleRes: Int? = null, configBuilder: (AlertBuilder<out AlertDialog>.() -> Unit)? = null): AlertBuilder<AlertDialog>? = activity?.alertCompatResource(messageRes, titleRes, configBuilder)

fun Context.alertCompatShort(@StringRes messageRes: Int, configBuilder: (AlertBuilder<out AlertDialog>.() -> Unit)?): AlertBuilder<AlertDialog>? =
    alertCompatResource(messageRes, null, configBuilder)

/**
 * This builds straight on this context with Appcompat(this) and skips the activity lookup, so it
 * never returns null. The dialog and item arguments are dropped, and onClick gets only the index
 * of the tapped item.
 */
fun Context.alertCompatSelector(title: CharSequence?, items: List<CharSequence>, onClick: (Int) -> Unit): AlertBuilder<AlertDialog> = Appcompat(this).apply {
    if (title != null)
        this.title = title

    this.items(items) { _, _, which ->
        onClick(which)
    }
}

/**
 * A tap reaches onClick only if FragmentUtils.isFragmentActive returns true for this fragment at
 * the moment of the click.
 */
fun Fragment.alertCompatSelector(title: CharSequence?, items: ArrayList<CharSequence>, onClick: (Int) -> Unit): AlertBuilder<AlertDialog>? = activity?.alertCompatSelector(title, items) { which ->
    if (FragmentUtils.isFragmentActive(this@alertCompatSelector)) {
        onClick(which)
    }
}

fun Context.alertCompatItems(items: ArrayList<CharSequence>, onClick: (Int) -> Unit): AlertBuilder<AlertDialog> = alertCompatSelector(null, items, onClick)

/**
 * An empty title counts as no title, but an empty message is still set.
 */
fun Context.alertCompatWithView(
    title: String?,
    view: View?,
    message: String? = null,
    configBuilder: (AlertBuilder<out AlertDialog>.() -> Unit)? = null
): AlertBuilder<AlertDialog>? = ThemeUtils.getActivity(this)?.alertCompat {
    title?.takeIf { it.isNotEmpty() }?.let { this.title = it }
    message?.let { this.message = it }
    view?.let { customView = it }

    configBuilder?.invoke(this)
}

/**
 * Unlike alertCompatWithView, the title is required and is always set.
 */
fun Context.alertCompatCustom(@StringRes title: Int, view: View? = null, @StringRes message: Int? = null, configBuilder: (AlertBuilder<out AlertDialog>.() -> Unit)? = null): AlertBuilder<AlertDialog>? = ThemeUtils.getActivity(this)?.alertCompat {
    titleResource = title
    message?.let { messageResource = it }
    view?.let { customView = it }

    configBuilder?.invoke(this)
}

fun Fragment.alertCompatCustom(@StringRes title: Int, view: View? = null, @StringRes message: Int? = null, configBuilder: (AlertBuilder<out AlertDialog>.() -> Unit)? = null): AlertBuilder<AlertDialog>? =
    this.activity?.alertCompatCustom(title, view, message, configBuilder)

@JvmOverloads
fun showAlertDialog(
    builder: AlertBuilder<out AlertDialog>?,
    positiveContentDescription: String = "popup.button.ok",
    negativeContentDescription: String = "popup.button.cancel",
    neutralContentDescription: String = "popup.button.cancel"
): AlertDialog? {
    // Any Throwable from show(), from the list styling or from the button setup is logged and
    // becomes null. A dialog may therefore already be on screen even though null is returned.
    return try {
        builder?.show()?.apply {
            applyDialogListStyle(null)

            // The safe calls skip any button that getButton does not return.
            getButton(AlertDialog.BUTTON_POSITIVE)?.apply { contentDescription = positiveContentDescription }
            getButton(AlertDialog.BUTTON_NEGATIVE)?.apply { contentDescription = negativeContentDescription }
            getButton(AlertDialog.BUTTON_NEUTRAL)?.apply { contentDescription = neutralContentDescription }
        }
    } catch (t: Throwable) {
        Logger2.log(t, 3)
        null
    }
}

/** Shows this dialog; the keys name its positive, negative and neutral buttons for UI tests. */
@JvmName("showAlertDialogOf")
fun AlertBuilder<out AlertDialog>?.showAlertDialog(
    testKey: String = "popup.button.ok",
    negativeButtonTestKey: String = "popup.button.cancel",
    neutralButtonTestKey: String = "popup.button.cancel"
): AlertDialog? = showAlertDialog(this, testKey, negativeButtonTestKey, neutralButtonTestKey)

/**
 * The non-cancelable flags are set only after the dialog is shown. If showing fails, the result is
 * null and nothing is applied.
 */
fun showNonCancelableDialog(
    builder: AlertBuilder<out AlertDialog>?,
    positiveContentDescription: String = "popup.button.ok",
    negativeContentDescription: String = "popup.button.cancel",
    neutralContentDescription: String = "popup.button.cancel"
): AlertDialog? {
    return showAlertDialog(
            builder,
            positiveContentDescription,
            negativeContentDescription,
            neutralContentDescription
        )
            ?.apply {
                // Together these stop both an outside tap and the back key from dismissing the
                // dialog.
                setCanceledOnTouchOutside(false)
                setCancelable(false)
            }
}

@JvmName("showNonCancelableDialogOf")
fun AlertBuilder<out AlertDialog>?.showNonCancelableDialog(
    testKey: String = "popup.button.ok",
    negativeButtonTestKey: String = "popup.button.cancel",
    neutralButtonTestKey: String = "popup.button.cancel"
): AlertDialog? = showNonCancelableDialog(this, testKey, negativeButtonTestKey, neutralButtonTestKey)

/**
 * The strings are resolved through ThemeUtils.getString, not through this context.
 */
fun Context.showCheckBoxDialogRes(@StringRes checkBoxText: Int, @StringRes title: Int, @StringRes message: Int? = null, checkedDefault: Boolean = false, configBuilder: (AlertBuilder<out AlertDialog>.(View) -> Unit)? = null, onCheckedChanged: (isChecked: Boolean) -> Unit) =
    showCheckBoxDialog(
        ThemeUtils.getString(checkBoxText),
        ThemeUtils.getString(title),
        message?.let { ThemeUtils.getString(it) },
        checkedDefault,
        configBuilder,
        onCheckedChanged
    )

fun Context.showCheckBoxDialog(checkBoxText: String, title: String?, message: String? = null, checkedDefault: Boolean = false, configBuilder: (AlertBuilder<out AlertDialog>.(View) -> Unit)? = null, onCheckedChanged: (isChecked: Boolean) -> Unit): AlertDialog? {
    // The dark style is chosen only when ThemeUtils.isNightMode is false and isDarkMode is true.
    // For example, isNightMode false with isDarkMode true gives StyledDialog_Dark, while
    // isNightMode true always gives StyledDialog.
    val nightMode = !ThemeUtils.isNightMode(this) && ThemeUtils.isDarkMode(this)
    val ctx = ContextThemeWrapper(this, if (nightMode) StyleIds.StyledDialog_Dark else StyleIds.StyledDialog).apply { applyNeutralThemeOverlay(nightMode) }
    val inflater = ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    val layoutRes = LayoutIds.dialog_check_box
    // The decor view is passed as parent with attachToRoot false, so the layout params resolve
    // without attaching the view. With no activity, the parent is null.
    val v: View = inflater.inflate(layoutRes, ThemeUtils.getActivity(this)?.window?.decorView as? ViewGroup, false)

    // The listener is attached after the default check state is set, so setting checkedDefault
    // does not fire onCheckedChanged.
    v.findViewById<CompoundButton>(android.R.id.checkbox).apply {
        isChecked = checkedDefault
        text = checkBoxText
        setOnCheckedChangeListener { _, isChecked -> onCheckedChanged(isChecked) }
    }

    return showAlertDialog(
        alertCompatWithView(title, v, message) {
            // invoke returns Unit, which is non-null, so the default OK button is added only when
            // configBuilder is null. The config lambda also receives the inflated view.
            configBuilder?.invoke(this, v) ?: run {
                positiveButton(android.R.string.ok) {}
            }
        }
    )
}

fun Context.showEditTextDialogRes(
    @StringRes title: Int,
    @StringRes hint: Int,
    @StringRes message: Int? = null,
    defaultText: String?,
    inputType: Int = 0,
    configEditor: ((EditText) -> Unit)? = null,
    onSubmit: (input: String) -> Int?
): AlertDialog? =
    showEditTextDialog(
        ThemeUtils.getString(title),
        ThemeUtils.getString(hint),
        message?.let { ThemeUtils.getString(it) },
        defaultText,
        inputType,
        configEditor,
        onSubmit
    )

/**
 * The fragment version always passes a null message.
 */
fun Fragment.showEditTextDialogRes(
    @StringRes titleResId: Int,
    @StringRes hintResId: Int,
    defaultText: String? = null,
    inputType: Int = 0,
    configEditor: ((EditText) -> Unit)? = null,
    onSubmit: (input: String) -> Int?
) = activity?.showEditTextDialogRes(
    titleResId,
    hintResId,
    null,
    defaultText,
    inputType,
    configEditor,
    onSubmit
)

/**
 * [onSubmit] returns an error to show on the input, or null to dismiss the dialog.
 */
fun Context.showEditTextDialog(
    title: String?,
    hint: String?,
    message: String? = null,
    defaultText: String?,
    inputType: Int,
    configEditor: ((EditText) -> Unit)? = null,
    onSubmit: (input: String) -> Int?
): AlertDialog? {
    val nightMode = !ThemeUtils.isNightMode(this) && ThemeUtils.isDarkMode(this)
    val ctx = ContextThemeWrapper(this, if (nightMode) StyleIds.StyledDialog_Dark else StyleIds.StyledDialog).apply { applyNeutralThemeOverlay(nightMode) }
    val inflater = ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    val layoutRes = LayoutIds.dialog_edit_text
    val view: View = inflater.inflate(layoutRes, ThemeUtils.getActivity(this)?.window?.decorView as? ViewGroup, false)

    val inputArea = view.findViewById<TextInputLayout>(android.R.id.inputArea)
    val editText = view.findViewById<EditText>(android.R.id.input)

    // Any variation that contains the 0x80 password bit gets the visibility toggle. For example,
    // TYPE_TEXT_VARIATION_VISIBLE_PASSWORD (0x90) qualifies, but PERSON_NAME (0x60) does not.
    if (inputType and InputType.TYPE_TEXT_VARIATION_PASSWORD == InputType.TYPE_TEXT_VARIATION_PASSWORD) {
        inputArea.endIconMode = TextInputLayout.END_ICON_PASSWORD_TOGGLE
    }

    inputArea.hint = hint
    // TYPE_CLASS_TEXT is added so the variation bits take effect. The default inputType of 0
    // becomes plain text.
    editText.inputType = inputType or InputType.TYPE_CLASS_TEXT
    editText.imeOptions = EditorInfo.IME_ACTION_DONE
    editText.setText(defaultText)

    // The builder's button listeners are empty because a builder-set button dismisses the dialog
    // on click. The positive button is re-wired below so that a returned error keeps the dialog
    // open.
    val d = showAlertDialog(
        alertCompatWithView(title, view, message) {
            positiveButton(android.R.string.ok) {}
            negativeButton(android.R.string.cancel) {}
        }
    )

    // d is null if showing failed. submitInput then still runs onSubmit but has no dialog to
    // dismiss.
    fun submit() = submitInput(editText, onSubmit, d)

    // The keyboard's editor action goes through the same submit path as the OK button.
    editText.onImeAction {
        submit()
    }

    // configEditor runs after the dialog is shown and after the editor action is wired, so its
    // settings override the ones made above.
    configEditor?.invoke(editText)

    // Replacing the Button's own click listener bypasses AlertDialog's automatic dismiss. Closing
    // now happens only in submitInput.
    d?.getButton(AlertDialog.BUTTON_POSITIVE)?.setOnClickListener {
        submit()
    }

    return d
}

/** Submits the text of an input dialog: [onSubmit] returns an error to show, or null to close [dialog]. */
fun submitInput(editText: EditText, onSubmit: (input: String) -> Int?, dialog: AlertDialog?) {
    Logger2.hideKeyboard(editText)

    // onSubmit receives the text from trimmedText. A non-null Int is handed to
    // Logger2.setErrorMessage for the field, and null closes the dialog.
    val error = onSubmit.invoke(editText.trimmedText())
    if (error != null) {
        Logger2.setErrorMessage(editText, error)
    } else {
        dialog?.dismissSafely()
    }
}

/**
 * This behaves the same as showEditTextDialogRes with a null message.
 */
fun Context.showEditTextDialogWithDefaults(
    @StringRes title: Int,
    @StringRes hint: Int,
    defaultText: String? = null,
    inputType: Int = 0,
    configEditor: ((EditText) -> Unit)? = null,
    onSubmit: (input: String) -> Int?
): AlertDialog? =
    showEditTextDialogRes(
        title,
        hint,
        null,
        defaultText,
        inputType,
        configEditor,
        onSubmit
    )

/**
 * If anything in the build throws, Logger2.createProgressDialog is tried instead with the same
 * indeterminate flag. If that also throws, the result is null.
 */
fun Context.showProgressDialog(message: String?, heading: String?, indeterminate: Boolean): Dialog? {
    return try {
        val nightMode = !ThemeUtils.isNightMode(this) && ThemeUtils.isDarkMode(this)
        val ctx = ContextThemeWrapper(this, if (nightMode) StyleIds.StyledDialog_Dark else StyleIds.StyledDialog).apply { applyNeutralThemeOverlay(nightMode) }

        val inflater = ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // The determinate layout ignores nightMode; only the indeterminate layout has a dark
        // variant.
        val layoutRes = when {
            !indeterminate -> LayoutIds.dialog_progress_custom_determinate
            nightMode -> LayoutIds.dialog_progress_custom_indeterminate_dark
            else -> LayoutIds.dialog_progress_custom_indeterminate
        }
        val v: View = inflater.inflate(layoutRes, ThemeUtils.getActivity(this)?.window?.decorView as? ViewGroup, false)

        // The heading goes into the layout's own heading view if it has one, otherwise into the dialog title
        val hasTitleView = if (heading != null) {
            (v.findViewById<View>(ViewIds.tvProgressHeading) as? TextView)?.let {
                // The lambda ends in an assignment, so let yields Unit whenever the view was
                // found. hasTitleView therefore only records whether the layout has a heading
                // view.
                it.text = heading
                it.visibility = View.VISIBLE
            } != null
        } else {
            (v.findViewById<View>(ViewIds.tvProgressHeading) as? TextView) != null
        }

        if (message != null) {
            // This lookup is not null-checked. A layout without tvProgressMessage throws inside
            // apply, and the catch then falls back to createProgressDialog.
            v.findViewById<TextView>(ViewIds.tvProgressMessage).apply {
                text = message
                visibility = View.VISIBLE
            }
        }

        showAlertDialog(
            ctx.alertCompat {
                // The dialog title is used only when the layout has no heading view, so the
                // heading is never shown twice.
                if (heading != null && !hasTitleView) {
                    title = heading
                }
                customView = v
            }
        )
    } catch (t: Throwable) {
        Logger2.logException(t)
        try {
            if (indeterminate) Logger2.createProgressDialog(this, true, message, heading, null)
            else Logger2.createProgressDialog(this, false, message, heading, null)
        } catch (e: Throwable) {
            Logger2.logException(e)
            null
        }
    }
}

/**
 * The strings come from this context's getString here, unlike the ThemeUtils.getString used by the
 * other Res variants.
 */
fun Context.showProgressDialogRes(messageResId: Int?, titleResId: Int?, indeterminate: Boolean): Dialog? =
    showProgressDialog(
        messageResId?.let { getString(it) },
        titleResId?.let { getString(it) },
        indeterminate
    )

/**
 * The bar is found by android.R.id.progress; this does nothing on a dialog without that bar.
 */
fun Dialog.setProgress(progress: Int) {
    (findViewById<View>(android.R.id.progress) as? ProgressBar)?.let { bar ->
        bar.progress = progress
        // The percent is taken against bar.max, which must be non-zero. For example, progress 30
        // with max 200 gives 15.0, so the percent view shows 15% and the number view shows 30.
        // With max 100, 30.0 equals the progress, so the number text is cleared and only 30%
        // appears.
        val progressPercent: Double = 100.0 * progress / bar.max
        // Both the number and the percent sign come from ThemeUtils, so they follow its locale
        // formatting.
        val progressPercentFormatted = "${ThemeUtils.formatInt(progressPercent.roundToInt())}${ThemeUtils.decimalFormatSymbols.percentSign}"
        (findViewById<View>(ViewIds.progress_number) as? TextView)?.text = if (progress.toDouble() != progressPercent) ThemeUtils.formatInt(progress) else null
        (findViewById<View>(ViewIds.progress_percent) as? TextView)?.text = progressPercentFormatted
    }
}

/**
 * A null message hides the view and a non-null one shows it. Nothing happens if the view is
 * absent.
 */
fun Dialog.setProgressMessage(message: String?) {
    (findViewById<View>(ViewIds.tvProgressMessage) as? TextView)?.let {
        it.text = message
        it.visibility = if (message != null) View.VISIBLE else View.GONE
    }
}

/**
 * As in showProgressDialog, the heading view is preferred and the window title is the fallback
 * when the layout has none.
 */
fun Dialog.setProgressHeading(@StringRes titleRes: Int) {
    val tvTitle = findViewById<View>(ViewIds.tvProgressHeading) as? TextView
    when {
        tvTitle != null -> {
            tvTitle.setText(titleRes)
            tvTitle.visibility = View.VISIBLE
        }
        else -> setTitle(titleRes)
    }
}

/**
 * A null heading hides the heading view. In the fallback, setTitle(null) clears the window title
 * instead.
 */
fun Dialog.setProgressHeading(heading: String?) {
    val tvTitle = findViewById<View>(ViewIds.tvProgressHeading) as? TextView
    when {
        tvTitle != null -> {
            tvTitle.text = heading
            tvTitle.visibility = if (heading != null) View.VISIBLE else View.GONE
        }
        else -> {
            setTitle(heading)
        }
    }
}
