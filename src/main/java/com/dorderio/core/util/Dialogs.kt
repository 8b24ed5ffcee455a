@file:JvmMultifileClass
@file:JvmName("HelpersKt")

package com.dorderio.core.util

import android.app.Dialog
import android.content.DialogInterface
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.annotation.ColorInt
import androidx.fragment.app.Fragment
import com.dorderio.certificates.R
import android.widget.EditText
import org.jetbrains.anko.AlertBuilder

/** Shows the dialog; [testKey] names its positive button for UI tests. */
fun AlertBuilder<out AlertDialog>?.showCompat(testKey: String? = null): AlertDialog? =
    if (testKey != null) showAlertDialog(this, testKey) else showAlertDialog(this)

@JvmName("showCompatOf")
fun showCompat(builder: AlertBuilder<out AlertDialog>?): AlertDialog? = showAlertDialog(builder)

/** Java form: shows a plain dialog, logging instead of throwing when the window is gone. */
fun showDialog(dialog: Dialog) {
    dialog.showSafely()
}

/** Names the dialog's buttons for UI tests. */
fun AlertDialog.setupTestKeys(positiveKey: String, negativeKey: String? = null, neutralKey: String? = null) {
    // Tests find buttons by contentDescription. A button that does not exist is skipped, and the
    // negative and neutral keys are set only when given.
    getButton(DialogInterface.BUTTON_POSITIVE)?.contentDescription = positiveKey
    negativeKey?.let { getButton(DialogInterface.BUTTON_NEGATIVE)?.contentDescription = it }
    neutralKey?.let { getButton(DialogInterface.BUTTON_NEUTRAL)?.contentDescription = it }
}

/**
 * Only AlertDialogs are styled; any other dialog is left as it is.
 */
fun styleDialog(dialog: Dialog, fragment: Fragment?) {
    (dialog as? AlertDialog)?.applyDialogWhitelabel(fragment)
}

fun alertCompatResourceFragment(
    fragment: Fragment,
    @StringRes messageRes: Int,
    @StringRes titleRes: Int? = null,
    configBuilder: (AlertBuilder<out AlertDialog>.() -> Unit)? = null
): AlertBuilder<AlertDialog>? = fragment.alertCompatResource(messageRes, titleRes, configBuilder)

/**
 * items is copied into an ArrayList before it is passed on, so the caller's list is not handed
 * over.
 */
fun alertCompatSelectorFragment(fragment: Fragment, title: CharSequence?, items: List<CharSequence>, onClick: (Int) -> Unit): AlertBuilder<AlertDialog>? =
    fragment.alertCompatSelector(title, ArrayList(items), onClick)

fun Fragment.selector(title: CharSequence?, items: List<CharSequence>, onClick: (Int) -> Unit): AlertBuilder<AlertDialog>? =
    alertCompatSelector(title, ArrayList(items), onClick)

/** Asks for a text; [onValue] gets it once [validate] accepts it, otherwise the input shows an error. */
fun Fragment.inputDialog(
    @StringRes title: Int,
    @StringRes hint: Int,
    defaultText: String? = null,
    inputType: Int = 0,
    validate: ((String) -> Boolean)? = null,
    onValue: (String) -> Unit
): AlertDialog? = showEditTextDialogRes(title, hint, defaultText, inputType, null) { text ->
    if (validate?.invoke(text) == false) R.string.error
    else {
        // This runs only when validate is absent or returns true; returning null means there is no
        // error to show.
        onValue(text)
        null
    }
}

/**
 * Same as inputDialog without validate, so every text is accepted.
 */
fun Fragment.showInputDialog(
    @StringRes title: Int,
    @StringRes hint: Int,
    defaultText: String? = null,
    inputType: Int = 0,
    onValueSet: (String) -> Unit
): AlertDialog? = inputDialog(title, hint, defaultText, inputType, null, onValueSet)

/**
 * Same as showInputDialog: no validation, and every text reaches callback.
 */
fun Fragment.showEditTextDialogFragment(
    @StringRes title: Int,
    @StringRes hint: Int,
    initalValue: String? = null,
    type: Int = 0,
    callback: (String) -> Unit
): AlertDialog? = inputDialog(title, hint, initalValue, type, null, callback)

/** [checkNewInput] returns the error to show on the input, or null to accept it. */
@JvmName("showEditTextDialogFragmentChecked")
fun Fragment.showEditTextDialogFragment(
    @StringRes title: Int,
    @StringRes hint: Int,
    defaultText: String?,
    inputType: Int,
    checkNewInput: (String) -> Int?
): AlertDialog? = showEditTextDialogRes(title, hint, defaultText, inputType, null, checkNewInput)

/**
 * Java entry point that also takes configEditor, which adjusts the field before it is shown.
 */
@JvmName("showEditTextDialogFragmentOf")
fun showEditTextDialogFragment(
    fragment: Fragment,
    @StringRes title: Int,
    @StringRes hint: Int,
    defaultText: String?,
    inputType: Int,
    configEditor: ((EditText) -> Unit)?,
    onSubmit: (String) -> Int?
): AlertDialog? = fragment.showEditTextDialogRes(title, hint, defaultText, inputType, configEditor, onSubmit)

/**
 * Styles the item list of a shown dialog like the rest of the app: no dividers, and the items'
 * text in [textColor] when one is given.
 */
fun AlertDialog.applyDialogListStyle(@ColorInt textColor: Int?) {
    // Before the dialog has a list view, nothing is changed.
    val list = listView ?: return
    // Both the drawable and the height are cleared, so no gap stays between items.
    list.divider = null
    list.dividerHeight = 0
    if (textColor != null)
        // Rows are colored as they are added. Rows that are already present are not recolored, and
        // children that are not TextViews are left alone.
        list.setOnHierarchyChangeListener(object : android.view.ViewGroup.OnHierarchyChangeListener {
            override fun onChildViewAdded(parent: android.view.View?, child: android.view.View?) {
                (child as? android.widget.TextView)?.setTextColor(textColor)
            }

            // Removal needs no handling.
            override fun onChildViewRemoved(parent: android.view.View?, child: android.view.View?) {}
        })
}
