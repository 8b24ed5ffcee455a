/*
 * Gives many alias entry points for toasts, tooltips and snackbars, each passing straight to a few
 * shared helpers such as showToast, iToast, showFragmentToast, showTooltip and setLongClickToast.
 * Only the long-duration toast is built here: it drops a null context or blank text, creates and
 * shows the toast on the UI thread, and records its wrapper in ToasterRegistry under a lock.
 */
@file:JvmMultifileClass
@file:JvmName("ToasterKt")

package com.dorderio.core.util

import android.content.Context
import android.view.View
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import app.search.ToasterRegistry
import app.toast.ToastWrapper
import app.util.ThemeUtils
import com.google.android.material.snackbar.Snackbar
import org.jetbrains.anko.runOnUiThread

fun Context.showToastRes(@StringRes messageRes: Int) = showToast(this, messageRes)

/**
 * The JvmName is needed because the extension Context.showToastRes(Int) compiles to
 * showToastRes(Context, int), the same JVM signature as this function; the same holds for the
 * other renamed pairs.
 */
@JvmName("showToastResIn")
fun showToastRes(context: Context?, @StringRes messageRes: Int) = showToast(context, messageRes)

fun Fragment.showFragmentToastRes(@StringRes messageRes: Int) = showFragmentToast(messageRes)

@JvmName("showFragmentToastResOf")
fun showFragmentToastRes(fragment: Fragment?, @StringRes messageRes: Int) = fragment?.showFragmentToast(messageRes)

fun Context.toast(@StringRes messageRes: Int) = showToast(this, messageRes)

fun Context.toast(message: CharSequence?) = iToast(this, message?.toString())

fun Fragment.toast(@StringRes messageRes: Int) = showFragmentToast(messageRes)

fun Fragment.toast(message: CharSequence?) = showFragmentToast(message?.toString())

@JvmName("toastIn")
fun toast(context: Context?, @StringRes messageRes: Int) = showToast(context, messageRes)

@JvmName("toastTextIn")
fun toast(context: Context?, message: CharSequence?) = iToast(context, message?.toString())

fun toastMessage(context: Context?, message: String?) = iToast(context, message)

fun toastResource(context: Context?, @StringRes messageRes: Int) = showToast(context, messageRes)

@JvmName("toastResourceExt")
fun Context.toastResource(@StringRes messageRes: Int) = showToast(this, messageRes)

@JvmName("toastResourceFragment")
fun Fragment.toastResource(@StringRes messageRes: Int) = showFragmentToast(messageRes)

fun Fragment.toastText(message: String?) = showFragmentToast(message)

fun Context.toastLong(message: CharSequence?) = showLongToast(this, message)

/**
 * The context's own getString resolves the text here, while the fragment form below resolves it
 * through ThemeUtils.
 */
fun Context.toastLong(@StringRes messageRes: Int) = showLongToast(this, getString(messageRes))

/**
 * A fragment that is not attached has a null activity, and showLongToast then shows nothing.
 */
fun Fragment.toastLong(message: CharSequence?) = showLongToast(activity, message)

fun Fragment.toastLong(@StringRes messageRes: Int) = showLongToast(activity, ThemeUtils.getString(messageRes))

/** Shows [message] for the long duration whatever its length, tracked like every other toast. */
private fun showLongToast(context: Context?, message: CharSequence?) {
    // Nothing is shown or logged for a null context or a null, empty or whitespace-only message.
    if (context == null || message.isNullOrBlank())
        return
    // The block's receiver is the context, so this below is the context the toast is made with.
    context.runOnUiThread {
        try {
            val wrapper = ToastWrapper(this, Toast.makeText(this, message, Toast.LENGTH_LONG))
            wrapper.show()
            // The wrapper is added to the shared list only after show() returned, and under the
            // registry instance's lock.
            synchronized(ToasterRegistry.instance) {
                ToasterRegistry.toasts += wrapper
            }
        } catch (e: Throwable) {
            // Any failure while creating, showing or registering the toast is logged and
            // swallowed, so callers never see it.
            Logger2.log(e, 6)
        }
    }
}

fun showTooltipRes(@StringRes messageRes: Int, view: View) = view.showTooltip(messageRes)

fun View.showTooltipRes(@StringRes messageRes: Int) = showTooltip(messageRes)

fun showHint(@StringRes messageRes: Int, view: View) = view.showTooltip(messageRes)

fun View.setLongClickTooltip(message: CharSequence?) = setLongClickToast(message)

@JvmName("setLongClickTooltipOn")
fun setLongClickTooltip(view: View, message: CharSequence?) = view.setLongClickToast(message)

/** Shows [messageRes] in a snackbar on [view], through the activity's own snackbar when it has one. */
fun snackbar(@StringRes messageRes: Int, view: View) {
    // Without a parent toolbar activity, the snackbar attaches to the given view directly.
    val activity = view.getParentToolbarActivity()
    if (activity != null)
        activity.showSnackbar(ThemeUtils.getString(messageRes))
    else
        Snackbar.make(view, messageRes, Snackbar.LENGTH_LONG).show()
}
