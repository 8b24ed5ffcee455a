/*
 * Funnels logging into writeLog. It clamps the priority to logcat's range, prints the message and
 * stack trace under one tag, and then hands the same entry to each sink registered in
 * LoggerRegistry for that level. Logger2's companion, L and Helpers are static facades. Most of
 * their logging members only fix a priority or an argument order and forward to writeLog. Logger2
 * also carries small view helpers (error text, paddings, app bar) and system-service lookups.
 * DateSerialization holds UTC, US-locale date formats built by one factory.
 */
package com.dorderio.core.util

import android.app.Dialog
import android.app.DownloadManager
import android.app.ProgressDialog
import android.content.DialogInterface
import android.app.NotificationManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.net.ConnectivityManager
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import app.search.LoggerRegistry
import ui.showErrorText
import com.google.android.material.appbar.AppBarLayout
import java.io.PrintWriter
import java.io.StringWriter
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * Every logcat line written by writeLog carries this tag; the sinks receive the entry without it.
 */
private const val TAG = "Dorderio"

/**
 * Writes one entry to logcat and to the sinks registered for its priority in [LoggerRegistry]
 * (the app registers the file log, analytics and crash reporting there).
 */
fun writeLog(priority: Int, message: String?, t: Throwable? = null) {
    // Clamps to logcat's range: VERBOSE is 2 and ASSERT is 7, so a priority of 0 becomes 2 and 10
    // becomes 7; the clamped level also picks the sinks below.
    val level = priority.coerceIn(Log.VERBOSE, Log.ASSERT)
    try {
        // A message with a throwable prints the message, a newline and the full trace; with
        // neither, the literal text null is printed so the line is never empty.
        Log.println(level, TAG, when {
            message != null && t != null -> message + '\n' + stackTraceOf(t)
            t != null -> stackTraceOf(t)
            else -> message ?: "null"
        })
    } catch (ignored: Throwable) {
        // Logcat is missing on plain JVMs; the sinks still get the entry.
    }

    // Sinks are keyed by the clamped level; when none are registered for it, the entry goes to
    // logcat only. toList iterates over a copy, so a sink list changed while logging does not
    // disturb this loop.
    val sinks = LoggerRegistry.sinks.get(level)?.toList() ?: return
    for (sink in sinks) {
        try {
            when {
                // Each sink gets the same three-way choice as logcat, but as separate calls
                // instead of one joined string.
                message != null && t != null -> sink.logMessageAndThrowable(message, t)
                t != null -> sink.logThrowable(t)
                else -> sink.logMessage(message ?: "null")
            }
        } catch (ignored: Throwable) {
            // A failing sink must not break the caller or the other sinks.
        }
    }
}

/**
 * printStackTrace writes the exception, its frames and any Caused by chain into the StringWriter,
 * which is then read back as text.
 */
fun stackTraceOf(t: Throwable): String =
    StringWriter().also { t.printStackTrace(PrintWriter(it)) }.toString()

val Throwable.stackTraceOf: String
    get() = stackTraceOf(this)

fun log(message: String?) = writeLog(Log.DEBUG, message)

/**
 * Throwable forms default to ERROR; a passed priority overrides it and is still clamped by
 * writeLog.
 */
fun log(t: Throwable, priority: Int = Log.ERROR) = writeLog(priority, null, t)

fun log(priority: Int, message: String?) = writeLog(priority, message)

/**
 * The JvmName keeps this extension apart from the top-level log(Throwable, Int), which has the
 * same JVM signature in the same facade class.
 */
@JvmName("logThrowableExt")
fun Throwable.log(priority: Int = Log.ERROR) = writeLog(priority, null, this)

/**
 * Same clash as above, with log(String?), hence the JvmName.
 */
@JvmName("logMessageExt")
fun String.log() = writeLog(Log.DEBUG, this)

fun logError(t: Throwable, priority: Int = Log.ERROR) = writeLog(priority, null, t)

/**
 * Besides writeLog, this is the only top-level form that logs a message and a throwable together,
 * always at ERROR.
 */
fun logError(message: String?, t: Throwable? = null) = writeLog(Log.ERROR, message, t)

@JvmName("logErrorExt")
fun Throwable.logError(priority: Int = Log.ERROR) = writeLog(priority, null, this)

fun logThrowable(t: Throwable, priority: Int = Log.ERROR) = writeLog(priority, null, t)

@JvmName("logThrowableWithPriority")
fun Throwable.logThrowable(priority: Int) = writeLog(priority, null, this)

fun logVerbose(message: String?) = writeLog(Log.VERBOSE, message)

fun Throwable.logIt(priority: Int = Log.ERROR) = writeLog(priority, null, this)

/** Runs [block], logging instead of throwing what it throws. */
inline fun catchAndLog(block: () -> Unit) {
    // Inline, so the block can return from the caller; Errors as well as Exceptions are caught and
    // logged at ERROR without a message.
    try {
        block()
    } catch (t: Throwable) {
        writeLog(Log.ERROR, null, t)
    }
}

/**
 * Infix and binds tighter than !=, so the flag is masked before the comparison; true when the
 * installed app is marked debuggable.
 */
fun isDebuggable(context: Context) =
    context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0

/** The logger the code calls statically, from Kotlin and Java; open for the classes that extend it. */
open class Logger2 {
    /**
     * Every member is JvmStatic so Java can call Logger2.log(...) without Companion; most logging
     * members only fix a priority and forward to writeLog.
     */
    companion object {
        /**
         * log(message) logs at DEBUG and log(t) at ERROR; the overloads differ only in priority.
         */
        @JvmStatic fun log(message: String?) = writeLog(Log.DEBUG, message)
        @JvmStatic fun log(t: Throwable) = writeLog(Log.ERROR, null, t)
        @JvmStatic fun log(t: Throwable, priority: Int) = writeLog(priority, null, t)
        @JvmStatic fun log(priority: Int, message: String?) = writeLog(priority, message)
        /**
         * Despite its name, println goes through writeLog, so it reaches the sinks as well as
         * logcat.
         */
        @JvmStatic fun println(priority: Int, message: String?) = writeLog(priority, message)
        /**
         * JvmOverloads gives Java a one-argument form that uses ERROR.
         */
        @JvmStatic @JvmOverloads fun logException(t: Throwable, priority: Int = Log.ERROR) = writeLog(priority, null, t)
        @JvmStatic @JvmOverloads fun logThrowable(t: Throwable, priority: Int = Log.ERROR) = writeLog(priority, null, t)
        @JvmStatic @JvmOverloads fun logError(t: Throwable, priority: Int = Log.ERROR) = writeLog(priority, null, t)
        @JvmStatic fun logWithPriority(t: Throwable, priority: Int) = writeLog(priority, null, t)
        @JvmStatic fun logDebug(message: String?) = writeLog(Log.DEBUG, message)
        @JvmStatic fun logVerbose(message: String?) = writeLog(Log.VERBOSE, message)
        /**
         * logNotice maps to INFO, and logInfo logs a throwable, not a message, at INFO.
         */
        @JvmStatic fun logNotice(message: String?) = writeLog(Log.INFO, message)
        @JvmStatic fun logInfo(t: Throwable) = writeLog(Log.INFO, null, t)
        @JvmStatic fun logWarning(t: Throwable) = writeLog(Log.WARN, null, t)
        @JvmStatic fun logWarning(message: String?) = writeLog(Log.WARN, message)
        /**
         * The short names follow logcat's letters: v is VERBOSE, d is DEBUG and w is WARN; e takes
         * a throwable at ERROR unless given another priority.
         */
        @JvmStatic fun v(message: String?) = writeLog(Log.VERBOSE, message)
        @JvmStatic fun d(message: String?) = writeLog(Log.DEBUG, message)
        @JvmStatic fun w(message: String?) = writeLog(Log.WARN, message)
        @JvmStatic @JvmOverloads fun e(t: Throwable, priority: Int = Log.ERROR) = writeLog(priority, null, t)
        @JvmStatic fun verbose(message: String?) = writeLog(Log.VERBOSE, message)
        @JvmStatic fun debug(message: String?) = writeLog(Log.DEBUG, message)
        @JvmStatic fun info(message: String?) = writeLog(Log.INFO, message)
        @JvmStatic fun warn(message: String?) = writeLog(Log.WARN, message)
        @JvmStatic fun warn(t: Throwable) = writeLog(Log.WARN, null, t)
        @JvmStatic fun error(message: String?) = writeLog(Log.ERROR, message)
        @JvmStatic fun error(t: Throwable) = writeLog(Log.ERROR, null, t)
        /**
         * report and reportError are plain ERROR entries; any further reporting depends on the
         * sinks registered for ERROR.
         */
        @JvmStatic fun report(t: Throwable) = writeLog(Log.ERROR, null, t)
        @JvmStatic fun reportError(t: Throwable) = writeLog(Log.ERROR, null, t)
        @JvmStatic fun stackTraceString(t: Throwable) = stackTraceOf(t)
        @JvmStatic fun stackTrace(t: Throwable) = stackTraceOf(t)
        /**
         * Falls back to the class name when there is no message, e.g. a bare NullPointerException
         * gives java.lang.NullPointerException.
         */
        @JvmStatic fun errorMessage(t: Throwable): String = t.message ?: t.javaClass.name
        @JvmStatic fun isDebugBuild(context: Context) = isDebuggable(context)
        /**
         * Fully qualified because this member shadows the top-level isDebuggable; an unqualified
         * call would call itself forever.
         */
        @JvmStatic fun isDebuggable(context: Context) = com.dorderio.core.util.isDebuggable(context)
        /**
         * Goes to analytics directly, never through writeLog or its sinks.
         */
        @JvmStatic fun logEvent(event: String) = analytics.Analytics.logEvent(event, true, true)

        /**
         * Non-null casts: each lookup returns the manager itself and throws instead of returning
         * null when the system gives none.
         */
        @JvmStatic fun notificationManager(context: Context) =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        @JvmStatic fun getNotificationManager(context: Context) = notificationManager(context)
        @JvmStatic fun getConnectivityManager(context: Context) =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        @JvmStatic fun getDownloadManager(context: Context) =
            context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        @JvmStatic fun downloadManager(context: Context) = getDownloadManager(context)

        /**
         * The string is resolved against the view's context before it is shown; passing null to
         * showErrorText, as clearError does, removes the error.
         */
        @JvmStatic fun setError(view: TextView, @StringRes messageRes: Int) = setErrorText(view, view.context.getString(messageRes))
        @JvmStatic fun setErrorRes(view: TextView, @StringRes messageRes: Int) = setError(view, messageRes)
        @JvmStatic fun showError(view: TextView, @StringRes messageRes: Int) = setError(view, messageRes)
        @JvmStatic fun setErrorText(view: TextView, message: CharSequence?) = view.showErrorText(message)
        @JvmStatic fun clearError(view: TextView) = view.showErrorText(null)
        @JvmStatic fun resetError(view: TextView) = view.showErrorText(null)
        /**
         * run makes ThemeUtils the receiver so that its hideKeyboard extension on View resolves.
         */
        @JvmStatic fun hideKeyboard(view: View) = app.util.ThemeUtils.run { view.hideKeyboard() }
        @JvmStatic fun clearFocus(view: View) = view.clearFocus()
        @JvmStatic fun setText(view: TextView, @StringRes textRes: Int) = view.setText(textRes)
        /**
         * Takes a color resource, not a color value; it is resolved through ContextCompat against
         * the view's context.
         */
        @JvmStatic fun setTextColor(view: TextView, @ColorRes colorRes: Int) =
            view.setTextColor(ContextCompat.getColor(view.context, colorRes))
        /**
         * The argument order is color then view, the reverse of setBackgroundDrawableRes.
         */
        @JvmStatic fun setBackgroundColorRes(@ColorRes colorRes: Int, view: View) =
            view.setBackgroundColor(ContextCompat.getColor(view.context, colorRes))
        @JvmStatic fun setBackgroundColor(@ColorRes colorRes: Int, view: View) = setBackgroundColorRes(colorRes, view)
        /**
         * Each padding setter replaces one side and keeps the other three as they are.
         */
        @JvmStatic fun setTopPadding(top: Int, view: View) = view.setPadding(view.paddingLeft, top, view.paddingRight, view.paddingBottom)
        @JvmStatic fun setBottomPadding(bottom: Int, view: View) = view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, bottom)
        @JvmStatic fun setPaddingBottom(bottom: Int, view: View) = setBottomPadding(bottom, view)
        @JvmStatic fun setPaddingLeft(left: Int, view: View) = view.setPadding(left, view.paddingTop, view.paddingRight, view.paddingBottom)
        @JvmStatic fun setPaddingRight(right: Int, view: View) = view.setPadding(view.paddingLeft, view.paddingTop, right, view.paddingBottom)
        /**
         * The Number is truncated by toInt, so 8.7 becomes 8 on all four sides.
         */
        @JvmStatic fun applyPadding(padding: Number, view: View) = padding.toInt().let { view.setPadding(it, it, it, it) }

        /** Keeps the content of a scroll view clear of a header of the given height drawn behind it. */
        @JvmStatic fun applyHeaderHeight(height: Int, view: View) = setTopPadding(height, view)

        /** Moves the app bar so that [offset] pixels of it are scrolled away. */
        @JvmStatic fun updateAppBar(offset: Int, appBar: AppBarLayout) {
            // Translation and expansion are set together: an offset of 48 moves the bar up 48
            // pixels and marks it collapsed, and only 0 counts as expanded. The false argument
            // skips the animation.
            appBar.translationY = -offset.toFloat()
            appBar.setExpanded(offset == 0, false)
        }

        /**
         * Priority-first order of log(t, priority); both produce the same entry.
         */
        @JvmStatic fun log(priority: Int, t: Throwable) = writeLog(priority, null, t)
        /**
         * caught, the Throwable form of w, both warning forms and printStackTrace all log at WARN;
         * printStackTrace writes to the log, not to standard error.
         */
        @JvmStatic fun caught(t: Throwable) = writeLog(Log.WARN, null, t)
        @JvmStatic fun w(t: Throwable) = writeLog(Log.WARN, null, t)
        /**
         * wtf uses ASSERT, the top of the clamped range, so only the ASSERT sinks get it.
         */
        @JvmStatic fun wtf(t: Throwable) = writeLog(Log.ASSERT, null, t)
        @JvmStatic fun warning(message: String?) = writeLog(Log.WARN, message)
        @JvmStatic fun warning(t: Throwable) = writeLog(Log.WARN, null, t)
        @JvmStatic fun reportException(t: Throwable) = writeLog(Log.ERROR, null, t)
        @JvmStatic fun printStackTrace(t: Throwable) = writeLog(Log.WARN, null, t)
        /**
         * Qualified for the same reason as isDebuggable: the member name would otherwise resolve
         * to itself.
         */
        @JvmStatic fun stackTraceOf(t: Throwable) = com.dorderio.core.util.stackTraceOf(t)

        /** Shows [message] as the error of the field and moves the focus there. */
        @JvmStatic fun setErrorMessage(view: TextView, message: CharSequence?) {
            view.showErrorText(message)
            // Focus moves only when an error is shown, so clearing an error leaves the focus where
            // it is.
            if (message != null) view.requestFocus()
        }

        @JvmStatic fun setErrorMessage(view: TextView, @StringRes messageRes: Int) =
            setErrorMessage(view, view.context.getString(messageRes))

        /** Typing in a field clears the error it shows. */
        @JvmStatic fun onInputChanged(view: TextView) {
            // Checking first avoids calling showErrorText when there is nothing to clear.
            if (view.error != null) view.showErrorText(null)
        }

        /** Tints the image with [color], or removes the tint for 0. */
        @JvmStatic fun setImageColorFilter(color: Int, view: ImageView) =
            if (color == 0) view.clearColorFilter() else view.setColorFilter(color)

        /**
         * The view comes first here; View.setBackgroundResource with 0 removes the background.
         */
        @JvmStatic fun setBackgroundDrawableRes(view: View, @DrawableRes drawableRes: Int) =
            view.setBackgroundResource(drawableRes)

        /** The platform progress dialog, shown; the fallback when the app's own layout cannot be used. */
        @Suppress("DEPRECATION")
        @JvmStatic fun createProgressDialog(
            context: Context,
            indeterminate: Boolean,
            message: CharSequence?,
            title: CharSequence?,
            onCancel: DialogInterface.OnCancelListener?
        ): Dialog = ProgressDialog.show(context, title, message, indeterminate, onCancel != null, onCancel)

        /**
         * Qualified to reach the top-level withAlpha, which clamps alpha to 0..255, so 300 becomes
         * 255.
         */
        @JvmStatic fun withAlpha(color: Int, alpha: Int) = com.dorderio.core.util.withAlpha(color, alpha)
        /**
         * Kotlin == is a null-safe equals: two nulls are equal, while a null and a value are not.
         */
        @JvmStatic fun areEqual(first: Any?, second: Any?) = first == second
    }
}

/** Short-named logger used by a few files. */
object L {
    /**
     * Each member forwards to writeLog with a fixed priority: v is VERBOSE, d DEBUG and i INFO,
     * while w logs a throwable at WARN and e a throwable at ERROR by default.
     */
    fun log(t: Throwable, priority: Int) = writeLog(priority, null, t)
    fun v(message: String?) = writeLog(Log.VERBOSE, message)
    fun d(message: String?) = writeLog(Log.DEBUG, message)
    fun i(message: String?) = writeLog(Log.INFO, message)
    fun w(t: Throwable) = writeLog(Log.WARN, null, t)
    fun e(t: Throwable, priority: Int = Log.ERROR) = writeLog(priority, null, t)
}

/** Static helpers called from a few screens: logging and paddings. */
object Helpers {
    /**
     * The same writeLog forwarding as Logger2: logException defaults to ERROR, logThrowable is
     * always ERROR and logDebug is DEBUG.
     */
    fun logException(t: Throwable, priority: Int = Log.ERROR) = writeLog(priority, null, t)
    fun logThrowable(t: Throwable) = writeLog(Log.ERROR, null, t)
    fun logDebug(message: String?) = writeLog(Log.DEBUG, message)
    fun stackTraceOf(t: Throwable) = com.dorderio.core.util.stackTraceOf(t)
    /**
     * Delegates to Logger2's statics, so padding and app bar changes behave the same from either
     * entry point.
     */
    fun setPaddingBottom(bottom: Int, view: View) = Logger2.setPaddingBottom(bottom, view)
    fun adjustAppBar(offset: Int, appBar: AppBarLayout) = Logger2.updateAppBar(offset, appBar)

    /** Sets the same padding on every side of [view], as spacing around its items. */
    fun setSpacing(spacing: Int, view: View) = view.setPadding(spacing, spacing, spacing, spacing)
}

/** The date formats the server and the logs use, all in UTC. */
object DateSerialization {
    /**
     * Locale.US keeps the digits ASCII whatever the device language, and the UTC zone fixes the
     * output, so Date(0) always formats as 1970-01-01 00:00:00.
     */
    private fun utc(pattern: String) = SimpleDateFormat(pattern, Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }

    /**
     * The four fields share one pattern but are separate instances, so changing the settings of
     * one does not change the others.
     */
    @JvmField val dateFormat = utc("yyyy-MM-dd HH:mm:ss")
    @JvmField val dateTimeFormat = utc("yyyy-MM-dd HH:mm:ss")
    @JvmField val serverDateFormat = utc("yyyy-MM-dd HH:mm:ss")
    @JvmField val full = utc("yyyy-MM-dd HH:mm:ss")

    /** ISO 8601 with milliseconds and zone, as scheduled post times are sent: 2024-05-01T09:30:00.000+0000. */
    @JvmField val DATE_WITH_TIMEZONE_AND_MILLIS = utc("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
}
