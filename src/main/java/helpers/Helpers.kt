/*
 * Thin wrappers used across the app: logging shortcuts, fragment state and argument accessors,
 * intent builders over AnkoInternals, connectivity checks, preference reads and writes, padding,
 * spacing and color helpers, HTML and time formatting, and WebView editor calls. Most functions
 * delegate to AppUtils, FragmentUtils, ThemeUtils or writeLog and keep no state of their own. Many
 * exist twice, as an extension and as a plain function for Java callers, and where both would
 * compile to the same static signature one of them carries a @JvmName. Fragment arguments go
 * through argumentBundle, which creates the Bundle on first use, and they share keys with the
 * common and extensions files.
 */
package helpers

import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Point
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.text.Html
import android.text.Spanned
import android.util.Log
import android.view.View
import android.view.WindowInsets
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.search.AppUtils
import app.search.FragmentUtils
import app.util.ThemeUtils
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.dorderio.core.activity.ToolbarActivity
import ui.showErrorText
import com.dorderio.core.util.showTooltip
import com.dorderio.core.util.unlockOrientation
import com.dorderio.core.util.toHexColor
import com.dorderio.core.util.writeLog
import com.google.gson.Gson
import org.jetbrains.anko.internals.AnkoInternals
import java.io.File
import java.io.InputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.math.roundToInt

/** The app's Gson, configured in Dorderio. */
val GSON: Gson
    get() = ThemeUtils.gson

//<editor-fold desc="Logging">
fun logInfo(message: String?) = writeLog(Log.INFO, message)

/**
 * The message is returned unchanged, so the call can wrap an expression and log its value at
 * DEBUG.
 */
fun logMessage(message: String): String = message.also { writeLog(Log.DEBUG, it) }

/**
 * reportException, record and caught are interchangeable: each logs the throwable at ERROR with no
 * message.
 */
fun reportException(t: Throwable) = writeLog(Log.ERROR, null, t)

fun record(t: Throwable) = writeLog(Log.ERROR, null, t)

fun caught(t: Throwable) = writeLog(Log.ERROR, null, t)

/** Logs an error that happened before the editor was ready, as a warning. */
fun Throwable.logBeforeRelease() = writeLog(Log.WARN, null, this)
//</editor-fold>

//<editor-fold desc="Fragments">
/** True while the fragment is added to a live activity. */
val Fragment.isAttached: Boolean
    get() = FragmentUtils.isAttached(this)

/**
 * The property getter, this extension and the top-level function below would all compile to a
 * static isAttached(Fragment), so two of them get their own JVM names.
 */
@JvmName("isAttachedFragment")
fun Fragment.isAttached(): Boolean = FragmentUtils.isAttached(this)

@JvmName("isAttachedOf")
fun isAttached(fragment: Fragment): Boolean = FragmentUtils.isAttached(fragment)

/** True while the fragment is added and its activity lives, as its callers (LayoutChanges, RecyclerViewHolder) read it. */
val Fragment.isDetachedOrDestroyed: Boolean
    get() = isAdded && !isDetached && !isRemoving && activity?.isDestroyed == false

/**
 * A null fragment is never active.
 */
fun isActiveFragment(fragment: Fragment?): Boolean = fragment != null && FragmentUtils.isActive(fragment)

/**
 * When the fragment has no arguments, an empty Bundle is created and attached, so writes through
 * it persist in the fragment's arguments.
 */
val Fragment.argumentBundle: android.os.Bundle
    get() = arguments ?: android.os.Bundle().also { arguments = it }

@JvmName("argumentBundleOf")
fun Fragment.argumentBundle(): android.os.Bundle = argumentBundle

fun argumentsOf(fragment: Fragment): android.os.Bundle = fragment.argumentBundle

/** The text argument, e.g. the URL a web screen opens. */
val Fragment.argString: String?
    get() = arguments?.getString("text")

val Fragment.actionArgument: String?
    get() = arguments?.getString("argAction")

val Fragment.productArgument: String?
    get() = arguments?.getString("argProduct")

/** The id a dialog reports back with, set by the screen that opened it. */
fun Fragment.setRequestId(id: Long) = argumentBundle.putLong("argRequestId", id)

/**
 * This writes the same "argRequestId" key as setRequestId; the fragment manager's tag is not
 * touched.
 */
fun Fragment.setTag(tag: Long) = setRequestId(tag)

/**
 * containsKey is checked first because getLong returns 0 for a missing key, which would look like
 * a real id of 0. Without a stored id, hashCode is used instead; it differs for every instance,
 * including one recreated after a configuration change.
 */
fun screenId(fragment: Fragment): Long =
    fragment.arguments?.takeIf { it.containsKey("argRequestId") }?.getLong("argRequestId") ?: fragment.hashCode().toLong()

fun setScreenTitle(fragment: Fragment, title: String?) = fragment.argumentBundle.putString("argTitle", title)

/**
 * Only DialogFragments among this fragment's children count; dialogs held by the activity's
 * fragment manager or shown directly are not seen.
 */
val Fragment.isDialogShowing: Boolean
    get() = childFragmentManager.fragments.any { it is androidx.fragment.app.DialogFragment && it.dialog?.isShowing == true }

fun Fragment.hasView(): Boolean = view != null

/** Lets the screen rotate again once an outside picker has returned. */
fun Fragment.pickerRelease() {
    (activity as? ToolbarActivity)?.unlockOrientation()
}

/**
 * Both FragmentUtils.isActive and the resumed state are required, so a fragment that is only
 * started reads as not ready.
 */
fun Fragment.isReady(): Boolean = FragmentUtils.isActive(this) && isResumed

@ColorInt
fun Fragment.fragmentColor(@ColorRes colorRes: Int): Int = ContextCompat.getColor(requireContext(), colorRes)
//</editor-fold>

//<editor-fold desc="Activities and intents">
fun createIntent(context: Context, cls: Class<*>, vararg params: Pair<String, Any?>): Intent =
    AnkoInternals.createIntent(context, cls, params)

/**
 * A vararg parameter and an Array parameter compile to the same JVM signature, so the array
 * overload needs its own name.
 */
@JvmName("createIntentWithArray")
fun createIntent(context: Context, cls: Class<*>, params: Array<out Pair<String, Any?>>): Intent =
    AnkoInternals.createIntent(context, cls, params)

fun buildIntent(context: Context, cls: Class<*>, params: Array<out Pair<String, Any?>>): Intent =
    AnkoInternals.createIntent(context, cls, params)

/**
 * With the default empty params, the intent carries no extras.
 */
fun launchActivity(context: Context, cls: Class<*>, params: Array<out Pair<String, Any?>> = emptyArray()) =
    context.startActivity(AnkoInternals.createIntent(context, cls, params))

fun Context.launchActivity(cls: Class<*>) = startActivity(Intent(this, cls))

/**
 * reified lets T::class.java be read at the call site, which is why the function must be inline.
 */
inline fun <reified T : Activity> Context.launchActivity(vararg params: Pair<String, Any?>) =
    startActivity(AnkoInternals.createIntent(this, T::class.java, params))

inline fun <reified T : Activity> Activity.launchActivityForResult(requestCode: Int, vararg params: Pair<String, Any?>) =
    startActivityForResult(AnkoInternals.createIntent(this, T::class.java, params), requestCode)

fun Activity.launchActivityForResult(cls: Class<*>, requestCode: Int, vararg params: Pair<String, Any?>) =
    startActivityForResult(AnkoInternals.createIntent(this, cls, params), requestCode)

fun Context.openActivity(cls: Class<*>, vararg params: Pair<String, Any?>) =
    startActivity(AnkoInternals.createIntent(this, cls, params))

/**
 * The extension openActivity and this function compile to the same static method, so this one
 * needs a distinct JVM name.
 */
@JvmName("openActivityFrom")
fun openActivity(context: Context, cls: Class<*>, vararg params: Pair<String, Any?>) = context.openActivity(cls, *params)

/** Static intent builders, for the callers that name them through this object. */
object IntentFactory {
    fun create(context: Context, cls: Class<*>, vararg params: Pair<String, Any?>): Intent =
        AnkoInternals.createIntent(context, cls, params)

    // This gives the same result as create; both build the intent through AnkoInternals.
    fun createIntent(context: Context, cls: Class<*>, vararg params: Pair<String, Any?>): Intent =
        AnkoInternals.createIntent(context, cls, params)
}

fun findActivity(context: Context?): Activity? {
    var c = context
    // The loop walks down the wrapper chain until it finds an Activity. An Application context
    // ends at a base that is not a wrapper, so the result is then null; a null context skips the
    // loop entirely.
    while (c is ContextWrapper) {
        if (c is Activity) return c
        c = c.baseContext
    }
    return null
}

/**
 * This extension and the top-level findActivity would share the static signature
 * findActivity(Context).
 */
@JvmName("findActivityOf")
fun Context.findActivity(): Activity? = findActivity(this)

/** Opens the mail app with a message to [to]. */
fun sendEmail(context: Context, to: String, subject: String?, text: String?) {
    // ACTION_SENDTO with a bare mailto: URI limits the choice to mail apps; the address goes in
    // EXTRA_EMAIL as a one-element array.
    val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
        .putExtra(Intent.EXTRA_EMAIL, arrayOf(to))
        .putExtra(Intent.EXTRA_SUBJECT, subject)
        .putExtra(Intent.EXTRA_TEXT, text)
    try {
        // NEW_TASK lets this start from a context that is not an activity; the null title leaves
        // the chooser's title to the system.
        context.startActivity(Intent.createChooser(intent, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    } catch (t: Throwable) {
        // When no app can handle the intent, the failure is logged as a warning instead of
        // crashing the caller.
        writeLog(Log.WARN, null, t)
    }
}

/**
 * The cast throws if the service is missing; this never returns null.
 */
val Context.downloadManager: DownloadManager
    get() = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
//</editor-fold>

//<editor-fold desc="Network">
private fun Context.activeCapabilities(): NetworkCapabilities? {
    // A missing ConnectivityManager and a missing active network both yield null, which isOnWifi
    // reads as not on Wi-Fi.
    val manager = applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return null
    return manager.getNetworkCapabilities(manager.activeNetwork ?: return null)
}

/**
 * The property getter and the extension function below would both compile to a static
 * isOnline(Context), so each gets its own JVM name.
 */
val Context.isOnline: Boolean
    @JvmName("isOnlineOf")
    get() = AppUtils.isOnline(this)

@JvmName("isOnlineExt")
fun Context.isOnline(): Boolean = AppUtils.isOnline(this)

fun Context.isNetworkAvailable(): Boolean = AppUtils.isOnline(this)

fun isOnWifi(context: Context?): Boolean =
    context?.activeCapabilities()?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true

fun hasScheme(url: String): Boolean = Regex("^[a-zA-Z][a-zA-Z0-9+.-]*://").containsMatchIn(url)

fun String.isRemoteUrl(): Boolean = startsWith("http://", true) || startsWith("https://", true)

fun BillingResult.isSuccessful(): Boolean = responseCode == BillingClient.BillingResponseCode.OK
//</editor-fold>

//<editor-fold desc="Preferences">
fun sharedPreferences(name: String?): SharedPreferences = com.dorderio.app.utilities.prefs(name)

fun SharedPreferences.readBoolean(key: String): Boolean = getBoolean(key, false)

/**
 * The extension readBoolean and this function would share one static signature, so this one needs
 * its own JVM name.
 */
@JvmName("readBooleanOf")
fun readBoolean(prefs: SharedPreferences, key: String): Boolean = prefs.getBoolean(key, false)

fun SharedPreferences.getNonNullString(key: String): String = getString(key, null) ?: ""

fun prefsString(prefs: SharedPreferences, key: String): String = prefs.getString(key, null) ?: ""

/**
 * The set is returned as a copy because the set that getStringSet hands back must not be modified;
 * a missing key gives an empty set.
 */
fun SharedPreferences.getStrings(key: String): Set<String> = getStringSet(key, null)?.toSet() ?: emptySet()

fun SharedPreferences.putStrings(key: String, values: Collection<String>) {
    // toSet copies the values, so later changes by the caller do not reach the stored set, and
    // duplicates in values collapse into one entry.
    edit().putStringSet(key, values.toSet()).apply()
}

/**
 * A null value removes the key.
 */
fun SharedPreferences.putStringValue(key: String, value: String?) {
    edit().putString(key, value).apply()
}

fun SharedPreferences.putBooleanValue(key: String, value: Boolean) {
    edit().putBoolean(key, value).apply()
}

fun SharedPreferences.setFlag(key: String, value: Boolean) {
    edit().putBoolean(key, value).apply()
}

/**
 * The key is the text of the string resource, resolved through ThemeUtils at call time.
 */
fun SharedPreferences.setStringRes(@StringRes keyRes: Int, value: String?) {
    edit().putString(ThemeUtils.getString(keyRes), value).apply()
}

fun SharedPreferences.remove2(key: String) {
    edit().remove(key).apply()
}

/** True if the showcase stored under the key has been shown already. */
fun wasShownStatus(@StringRes keyRes: Int): Boolean =
    sharedPreferences(null).getBoolean(ThemeUtils.getString(keyRes), false)

/**
 * This is the inverse of wasShownStatus: it stays true until the flag is set, and a missing key
 * counts as not shown.
 */
fun shouldShowcase(@StringRes keyRes: Int): Boolean = !wasShownStatus(keyRes)
//</editor-fold>

//<editor-fold desc="Views">
fun TextView.clearError() = showErrorText(null)

/** Shows [message] as the field's error; returns false, the field's value being refused. */
fun EditText.errorForDuration(message: String): Boolean {
    // Returning false lets a validator finish with return field.errorForDuration(msg), showing the
    // error and refusing the value in one step.
    showErrorText(message)
    return false
}

fun EditText.isValidDuration(): Boolean {
    // Any shown error is cleared and the value is accepted; this is the counterpart of
    // errorForDuration.
    showErrorText(null)
    return true
}

fun EditText.setErrorVisibility(@StringRes messageRes: Int) = showErrorText(context.getString(messageRes))

/** Makes typed text use the field's own text color, after a color was set to flag an error. */
fun setInputColor(view: TextView) {
    view.setTextColor(ThemeUtils.getThemeColor(view.context, android.R.attr.textColorPrimary, view.currentTextColor))
}

/**
 * setColorFilter with a plain color uses SRC_ATOP, so the drawable's opaque pixels take the color
 * and its transparent pixels stay transparent.
 */
fun ImageView.setTint(@ColorInt color: Int) = setColorFilter(color)

/**
 * The drawable is resolved through ContextCompat with the view's context, so theme attributes
 * inside the drawable use that context's theme.
 */
fun ImageView.setImageResourceCompat(@DrawableRes resId: Int) =
    setImageDrawable(ContextCompat.getDrawable(context, resId))

fun ImageView.loadResource(@DrawableRes resId: Int) = setImageResource(resId)

fun setPaddingTop(top: Int, view: View) = view.setPadding(view.paddingLeft, top, view.paddingRight, view.paddingBottom)

fun View.setPaddingTop(top: Int) = setPadding(paddingLeft, top, paddingRight, paddingBottom)

/**
 * The same value goes on the left and right; top and bottom are kept.
 */
fun setHorizontalPadding(padding: Int, view: View) = view.setPadding(padding, view.paddingTop, padding, view.paddingBottom)

fun View.setHorizontalPadding(padding: Int) = setPadding(padding, paddingTop, padding, paddingBottom)

fun setBottomMargin(margin: Int, view: View) {
    (view.layoutParams as? android.view.ViewGroup.MarginLayoutParams)?.let {
        it.bottomMargin = margin
        // Reassigning the params is what requests a new layout; changing bottomMargin alone would
        // not be picked up. A view whose params carry no margins is left unchanged.
        view.layoutParams = it
    }
}

fun applyBottomMargin(margin: Int, view: View) = setBottomMargin(margin, view)

/** Space between the items of a list, and around them. */
fun addVerticalSpacing(spacing: Number, recyclerView: RecyclerView) =
    recyclerView.addItemDecoration(SpacingDecoration(spacing.toInt(), true))

fun addSpacing(spacing: Number, recyclerView: RecyclerView) =
    recyclerView.addItemDecoration(SpacingDecoration(spacing.toInt(), false))

/**
 * Each item gets half the spacing on each offset side, so two neighbours add up to the full amount
 * while the list edges get half. Spacing 16 gives 8 per side and 16 between items; an odd value
 * loses a pixel, so 15 gives 7 per side and 14 between. When verticalOnly is true, the left and
 * right offsets are 0.
 */
private class SpacingDecoration(private val spacing: Int, private val verticalOnly: Boolean) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: android.graphics.Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val half = spacing / 2
        outRect.set(if (verticalOnly) 0 else half, half, if (verticalOnly) 0 else half, half)
    }
}

/**
 * pageMargin is the gap in pixels between adjacent pages.
 */
fun ViewPager.applyPageMargin(margin: Int) {
    pageMargin = margin
}

/**
 * In a right-to-left layout the start edge is on the right, so the right inset is returned.
 */
val WindowInsets.systemWindowInsetStart: Int
    @Suppress("DEPRECATION")
    get() = if (ThemeUtils.isRtl()) systemWindowInsetRight else systemWindowInsetLeft

fun screenSize(context: Context, absolute: Boolean, orientation: Int?): Point =
    ThemeUtils.getScreenSize(context.resources.configuration, absolute, orientation)

object TintUtils {
    fun tint(@ColorInt color: Int, imageView: ImageView) = imageView.setColorFilter(color)
}

//</editor-fold>

//<editor-fold desc="Resources and colors">
fun stringFormat(@StringRes stringRes: Int, vararg args: Any?): String = ThemeUtils.formatString(stringRes, *args)

fun resourceDrawable(@DrawableRes resId: Int, context: Context): Drawable? = ContextCompat.getDrawable(context, resId)

@ColorInt
fun colorOrNull(@ColorRes colorRes: Int, context: Context?): Int? = context?.let { ContextCompat.getColor(it, colorRes) }

@ColorInt
fun iconColor(context: Context): Int = ThemeUtils.getPrimaryIconColor(context)

fun hexColor(@ColorInt color: Int): String = color.toHexColor()

/**
 * The property getter and the extension function below would collide as a static
 * isDarkMode(Context), so the getter gets its own JVM name.
 */
val Context.isDarkMode: Boolean
    @JvmName("isDarkModeOf")
    get() = ThemeUtils.isDarkMode(this)

fun Context.isDarkMode(): Boolean = ThemeUtils.isDarkMode(this)

/**
 * Legacy mode separates block elements with two newlines; for example, "<b>Hi</b>" becomes "Hi"
 * with a bold span.
 */
fun String.fromHtml(): Spanned = fromHtml(this)

fun String.fromHtml(imageGetter: Html.ImageGetter?): Spanned =
    Html.fromHtml(this, Html.FROM_HTML_MODE_LEGACY, imageGetter, null)

/**
 * String.fromHtml() compiles to a static fromHtml(String), the same signature as this function, so
 * this one needs its own JVM name.
 */
@JvmName("fromHtmlOf")
fun fromHtml(html: String): Spanned = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
//</editor-fold>

//<editor-fold desc="Files and text">
fun File.fileToUri(): Uri = AppUtils.fileUri(this)

fun File.toFileUri(): Uri = AppUtils.fileUri(this)

/** The whole stream as text, closing it when [close]. */
fun InputStream.readStream(close: Boolean): String = AppUtils.readStream(this, close)

/**
 * readBytes reads to the end of the stream. The finally block closes the stream even when reading
 * throws, but only when close is true; otherwise the caller still owns it.
 */
fun InputStream.readAll(close: Boolean): ByteArray =
    try {
        readBytes()
    } finally {
        if (close) close()
    }

/** "m:ss", or "h:mm:ss" from an hour on; with [reference], as many fields as the reference needs. */
fun Long.formatTime(reference: Long = this): String {
    // Hours are whole hours with no wrap, while minutes and seconds wrap at 60.
    val hours = TimeUnit.MILLISECONDS.toHours(this)
    val minutes = TimeUnit.MILLISECONDS.toMinutes(this) % 60
    val seconds = TimeUnit.MILLISECONDS.toSeconds(this) % 60
    // The reference, not the value, picks the layout, so a set of times can share one format. With
    // a reference of an hour or more, 125,000 ms gives "0:02:05"; with a shorter reference,
    // 3,725,000 ms gives "62:05", its total minutes unwrapped. By default the value is its own
    // reference, so 3,725,000 ms gives "1:02:05".
    return if (reference >= TimeUnit.HOURS.toMillis(1)) String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
    else String.format(Locale.US, "%d:%02d", TimeUnit.MILLISECONDS.toMinutes(this), seconds)
}

/**
 * The extension formatTime and this function would share the static signature formatTime(long,
 * long).
 */
@JvmName("formatTimeOf")
fun formatTime(millis: Long, reference: Long = millis): String = millis.formatTime(reference)

/** "h:mm" or "m:ss" typed by the user, as a time of day. */
fun String.parseTime(): Date? =
    listOf("H:mm", "m:ss").firstNotNullOfOrNull { pattern ->
        try {
            // The patterns are tried in order, so "1:30" is read as 1 h 30 min. Only text that
            // strict "H:mm" rejects, such as "25:30", falls through to "m:ss" as 25 min 30 s. With
            // leniency off, out-of-range fields fail, so "0:75" matches neither pattern and the
            // result is null.
            SimpleDateFormat(pattern, Locale.US).apply { isLenient = false }.parse(trim())
        } catch (e: java.text.ParseException) {
            // A ParseException means this pattern did not match; returning null moves
            // firstNotNullOfOrNull on to the next pattern.
            null
        }
    }

/**
 * Ties round toward positive infinity, so 2.5 gives 3 and −2.5 gives −2. NaN throws
 * IllegalArgumentException, and values beyond the Int range clamp to Int.MAX_VALUE or
 * Int.MIN_VALUE.
 */
fun Double.roundToInteger(): Int = roundToInt()

fun isUnsupportedCountry(countryCode: String?): Boolean = countryCode.isNullOrBlank()

/** True when the server config lists the supported languages and the device language is not one. */
fun isUnsupportedLanguage(context: Context): Boolean {
    // Without a stored list, every language counts as supported.
    val supported = sharedPreferences(null).getStringSet("prefsKeySupportedLanguages", null) ?: return false
    // Only the language part of the device's first locale is compared, so a device set to en-GB
    // still matches a stored "en".
    return context.resources.configuration.locales[0].language !in supported
}

/** The editor module's value of [key] for [property], e.g. the current page, answered as a string. */
fun WebView.getEditorValue(key: String, property: String, onFailure: (Throwable) -> Unit, onSuccess: (String) -> Unit) =
    evaluateJavascript("AppBridge.$key.call(${org.json.JSONObject.quote(property)})") { result ->
        val value = try {
            // The decoding works as in requestFromEditor in the extensions file, except that here
            // the failure callback comes first in the parameter list.
            result?.let { org.json.JSONTokener(it).nextValue()?.toString() }
        } catch (t: Throwable) {
            null
        }
        // A JS null decodes to the text "null" and, like a parse failure, is reported through
        // onFailure.
        if (value == null || value == "null") onFailure(IllegalStateException("No $key $property from the editor: $result"))
        else onSuccess(value)
    }

/** Runs [command] of the editor with [params], a JSON literal; the editor answers true on success. */
fun WebView.runWebCommand(command: String, params: String, onFailure: (Throwable) -> Unit, onSuccess: (String) -> Unit) =
    evaluateJavascript("AppBridge.editor.call(${org.json.JSONObject.quote(command)}, $params)") { result ->
        if (result == null || result == "null" || result == "false") onFailure(IllegalStateException("Editor $command failed: $result"))
        else onSuccess(result)
    }
//</editor-fold>
