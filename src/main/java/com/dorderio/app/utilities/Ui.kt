@file:JvmName("UtilsKt")
@file:JvmMultifileClass

package com.dorderio.app.utilities

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.dorderio.certificates.R
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.showFragmentToastRes
import com.dorderio.core.util.showToastRes
import com.dorderio.core.util.toast

/*
 * Small feedback helpers: error toasts, field errors, the keyboard, progress.
 */

private tailrec fun Context?.activityOrNull(): Activity? = when (this) {
    is Activity -> this
    is ContextWrapper -> baseContext.activityOrNull()
    else -> null
}

/** The generic "could not process your request" toast. */
fun showError(context: Context?) = showToastRes(context, R.string.we_could_not_process_your_request_at_this_time)

/** Shows [messageRes] as the error of a form field and moves the focus there. */
fun TextView.showError(@StringRes messageRes: Int) {
    error = context.getString(messageRes)
    // A TextView shows its error popup only while it has the focus, so the field takes it.
    requestFocus()
}

/**
 * A null message clears the field's error; the field still takes the focus.
 */
fun TextView.showErrorMessage(message: CharSequence?) {
    error = message
    requestFocus()
}

fun Context?.showGenericError() = showError(this)

/**
 * Extension functions become static methods of UtilsKt that take the receiver first, so this would
 * clash with showGenericError(Context) above without its own name. JVM names must stay unique
 * across every file of this multifile class.
 */
@JvmName("showGenericErrorIn")
fun showGenericError(context: Context?) = showError(context)

fun Fragment.showErrorToast(@StringRes messageRes: Int = R.string.we_could_not_process_your_request_at_this_time) =
    showFragmentToastRes(messageRes)

/**
 * Renamed for the same clash, here with Fragment.showErrorToast(Int).
 */
@JvmName("showErrorToastIn")
fun showErrorToast(fragment: Fragment?, @StringRes messageRes: Int) {
    // A null fragment shows nothing.
    fragment?.showFragmentToastRes(messageRes)
}

fun Fragment.showErrorToastRes(@StringRes messageRes: Int) = showFragmentToastRes(messageRes)

fun Fragment.showFragmentErrorRes(@StringRes messageRes: Int) = showFragmentToastRes(messageRes)

fun Fragment.showErrorMessage(@StringRes messageRes: Int = R.string.we_could_not_process_your_request_at_this_time) =
    showFragmentToastRes(messageRes)

fun Context?.showErrorMessage() = showError(this)

/**
 * Renamed, as Fragment.showErrorMessage(Int) has the same JVM signature.
 */
@JvmName("showErrorMessageIn")
fun showErrorMessage(fragment: Fragment?, @StringRes messageRes: Int) {
    fragment?.showFragmentToastRes(messageRes)
}

/** An error toast for a failed request: [messageRes] when given, else the generic one. */
fun toastError(@StringRes messageRes: Int, context: Context?) = showToastRes(context, messageRes)

fun toastError(fragment: Fragment?) {
    fragment?.showFragmentToastRes(R.string.we_could_not_process_your_request_at_this_time)
}

fun Fragment.showApiError() = showErrorToast()

fun Fragment.showLoadFailure() = showErrorToast()

fun Fragment.loadError() = showErrorToast()

fun Context?.showLoadError() = showError(this)

fun showLoadError(fragment: Fragment?) = toastError(fragment)

fun Context?.handleLoadFailure() = showError(this)

fun Context?.handleError() = showError(this)

fun Context?.showOpenError() = showToastRes(this, R.string.unsupported_operation)

@JvmName("showOpenErrorIn")
fun showOpenError(context: Context?) = context.showOpenError()

fun Context?.showNoResults() = showToastRes(this, R.string.no_results)

fun Context?.showEmptyList() = showToastRes(this, R.string.no_results)

fun Context?.showNoFilesError() = showToastRes(this, R.string.the_selected_file_seems_to_be_missing)

fun Context?.showUnavailableMessage() = showToastRes(this, R.string.unsupported_operation)

fun Context?.showMessage(@StringRes messageRes: Int) = showToastRes(this, messageRes)

fun Context?.showMessage(message: String) {
    this?.toast(message)
}

fun Fragment.showMessage(@StringRes messageRes: Int) = showFragmentToastRes(messageRes)

/**
 * When the device is offline, says so and answers true; callers then skip their own error.
 */
fun Context?.showOnlineCheckToast(): Boolean = notifyIfOffline(this)

/**
 * Renamed, as the extension above has the same JVM signature.
 */
@JvmName("showOnlineCheckToastIn")
fun showOnlineCheckToast(context: Context?): Boolean = notifyIfOffline(context)

fun notifyNoConnection(context: Context?): Boolean = notifyIfOffline(context)

fun Context?.showNetworkError() {
    // The generic error appears only when notifyIfOffline answers false, so the user sees one
    // toast, not two.
    if (!notifyIfOffline(this)) showError(this)
}

@JvmName("showNetworkErrorIn")
fun showNetworkError(fragment: Fragment?) = fragment?.activity.showNetworkError()

fun Fragment.showNetworkError() = activity.showNetworkError()

fun Context?.showConnectionError() = showToastRes(this, R.string.please_check_your_connection)

@JvmName("showConnectionErrorIn")
fun showConnectionError(context: Context?) = context.showConnectionError()

fun Context?.showOfflineError() = showToastRes(this, R.string.please_check_your_connection)

/** The email preferences page could not be opened (no email token yet). */
fun Context?.showEmailPreferencesError() = showError(this)

/** A feature this account or app does not offer; the event is logged under [feature]. */
fun Context?.showFeatureNotAvailable(feature: String, offerUpgrade: Boolean = true, proPlus: Boolean = false) {
    // Without a context, neither the upgrade screen nor a toast is shown.
    this ?: return
    // The upgrade screen appears only when upgrades are offered and there is no active
    // subscription; otherwise the unsupported-operation toast.
    if (offerUpgrade && !hasActiveSubscription) showUpgradeScreen(feature, proPlus = proPlus)
    else showToastRes(this, R.string.unsupported_operation)
}

fun View.hide() {
    // GONE, not INVISIBLE, so the view takes no room in the layout.
    visibility = View.GONE
}

/** Hides the soft keyboard, from [view] when given, else from whatever has the focus. */
fun Activity?.hideKeyboard(view: View?) {
    val activity = this ?: return
    // Any view of the window can lend its token: the given view, else the focused one, else the
    // decor view. With none of them, nothing is hidden.
    val target = view ?: activity.currentFocus ?: activity.window?.decorView ?: return
    (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
        ?.hideSoftInputFromWindow(target.windowToken, 0)
}

@JvmName("hideKeyboardIn")
fun hideKeyboard(activity: Activity?, view: View?) = activity.hideKeyboard(view)

fun View.hideKeyboard() {
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
        ?.hideSoftInputFromWindow(windowToken, 0)
}

/** Dismisses the progress dialog of the screen or activity. */
fun Context?.hideProgress() {
    (activityOrNull() as? ToolbarActivity)?.dismissDialog()
}

fun ScreenFragment.hideProgress() {
    dismissProgressDialog()
}

@JvmName("hideProgressIn")
fun hideProgress(context: Context?) = context.hideProgress()

fun Context?.hideLoadingDialog(keepOrientation: Boolean) {
    // Goes through ContextWrapper layers to the activity; an activity that is not a
    // ToolbarActivity is left alone.
    val activity = activityOrNull() as? ToolbarActivity ?: return
    activity.dismissDialog()
    // Unless keepOrientation is set, the requested orientation goes back to UNSPECIFIED, so the
    // usual rotation rules apply again.
    if (!keepOrientation) activity.requestedOrientation = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
}

/**
 * A message with a "do not show again" option stored under [prefsKey]; once ticked, the message
 * is not shown any more and [onDismiss] runs right away.
 */
fun Activity.infoDialog(prefsKey: String, @StringRes titleRes: Int, @StringRes messageRes: Int, onDismiss: (() -> Unit)? = null) {
    // Once ticked, no dialog appears, but onDismiss still runs, so callers go on the same way
    // whether or not it showed.
    if (usagePrefs.getBoolean(prefsKey, false)) {
        onDismiss?.invoke()
        return
    }
    // OK only closes and the neutral button stores the flag. The dismiss listener runs onDismiss
    // however the dialog closes, including the back key and outside touches.
    AlertDialog.Builder(this)
        .setTitle(titleRes)
        .setMessage(messageRes)
        .setPositiveButton(android.R.string.ok, null)
        .setNeutralButton(R.string.do_not_show_this_again) { _, _ -> usagePrefs.edit().putBoolean(prefsKey, true).apply() }
        .setOnDismissListener { onDismiss?.invoke() }
        .show()
}

/** Same as [infoDialog], for disclaimers the user must have read once. */
fun Activity.showDisclaimer(prefsKey: String, @StringRes titleRes: Int, @StringRes messageRes: Int, onDismiss: (() -> Unit)?) =
    infoDialog(prefsKey, titleRes, messageRes, onDismiss)

/** A message prefixed with where it comes from, for logs. */
fun errorMessage(message: String): String = "${appName()}: $message"

/** A request of [fragment]'s screen failed; tells the user while the screen is attached. */
fun showFragmentRequestError(fragment: Fragment) =
    showErrorToast(fragment, R.string.we_could_not_process_your_request_at_this_time)

/**
 * The editor stays closed while the server requires a newer app version; the update screen opens
 * instead.
 */
fun shouldBlockEditor(activity: Activity?): Boolean {
    // A missing config, "update" object or key gives 0, which never blocks.
    val minBuild = com.dorderio.app.Dorderio.config?.optJSONObject("update")?.optInt("min_build_android") ?: 0
    // A minimum of 526 or less passes; 527 and above block.
    if (minBuild <= 526) return false
    // With a null activity, no update screen opens, yet the editor is still reported as blocked.
    activity?.checkIfNeedsUpdate(null)
    return true
}

/** Something failed for no reason the user can act on: the generic error. */
fun Activity?.showUnknownError() = showError(this)
