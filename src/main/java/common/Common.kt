/*
 * Small app-wide helpers: typed preference reads and writes, logging shortcuts that all end in
 * writeLog, fixed app values and URLs built from the current environment, view and inset
 * adjustments, and fragment-argument setters. Each preference writer opens its own editor and
 * calls apply, so every call is a separate write. The URL properties are getters, so they are
 * rebuilt from EnvironmentConfig on every read and follow an environment switch. The fragment
 * setters share a private bundle helper, and their keys ("index", "text", "argRequestId") are the
 * same keys read in the extensions and helpers files.
 */
package common

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.annotation.ColorInt
import androidx.annotation.PluralsRes
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import app.resources.EnvironmentConfig
import app.util.ThemeUtils
import base.AppLifecycle
import com.dorderio.app.model.Cache
import com.dorderio.core.util.stackTraceOf
import com.dorderio.core.util.toHexColor
import com.dorderio.core.util.writeLog
import java.util.concurrent.TimeUnit

//<editor-fold desc="Preferences">
/** Stores [value] under [key], by its type. */
fun SharedPreferences.put(key: String, value: Any?) {
    // Each call opens its own editor, so several values stored this way become several separate
    // writes rather than one batch.
    val editor = edit()
    // The branch is chosen by runtime type. A Double, a List or any other unlisted type falls to
    // the last branch and is stored as its toString text, so 2.5 is stored as the string "2.5".
    // The elements of a Set are turned into strings the same way.
    when (value) {
        // A null value removes the key, so a later read returns the caller's default.
        null -> editor.remove(key)
        is Boolean -> editor.putBoolean(key, value)
        is Int -> editor.putInt(key, value)
        is Long -> editor.putLong(key, value)
        is Float -> editor.putFloat(key, value)
        is String -> editor.putString(key, value)
        is Set<*> -> editor.putStringSet(key, value.map { it.toString() }.toSet())
        else -> editor.putString(key, value.toString())
    }
    // apply updates the in-memory values at once and writes to disk in the background, so readers
    // of the same SharedPreferences see the value immediately.
    editor.apply()
}

/** Stores [value] under the key named by a string resource. */
fun SharedPreferences.put(keyRes: Int, value: Any?) = put(ThemeUtils.getString(keyRes), value)

/**
 * The stored set is copied because the set that getStringSet returns must not be modified; a
 * missing key gives an empty set, not null.
 */
fun SharedPreferences.stringSet(key: String): Set<String> = getStringSet(key, null)?.toSet() ?: emptySet()

/**
 * A missing key reads as an empty string; stringPref below returns null for the same key so
 * callers can tell the two cases apart.
 */
fun SharedPreferences.stringValue(key: String): String = getString(key, null) ?: ""

fun SharedPreferences.stringPref(key: String): String? = getString(key, null)

/**
 * This gives the same result as stringValue: empty text for a missing key.
 */
fun SharedPreferences.getStoredString(key: String): String = getString(key, null) ?: ""

fun SharedPreferences.setBoolean(key: String, value: Boolean) = edit().putBoolean(key, value).apply()

/**
 * The extension above and this function would compile to the same static
 * setBoolean(SharedPreferences, String, boolean), so this one needs its own JVM name.
 */
@JvmName("setBooleanOf")
fun setBoolean(prefs: SharedPreferences, key: String, value: Boolean) = prefs.setBoolean(key, value)

/**
 * A null value removes the key, which is what Editor.putString does with null.
 */
fun SharedPreferences.putStr(key: String, value: String?) = edit().putString(key, value).apply()

fun SharedPreferences.putBool(key: String, value: Boolean) = edit().putBoolean(key, value).apply()

fun putBooleanPref(prefs: SharedPreferences, key: String, value: Boolean) = prefs.putBool(key, value)

/**
 * A missing key reads as 0, which cannot be told apart from a stored 0.
 */
fun getIntPref(prefs: SharedPreferences, key: String): Int = prefs.getInt(key, 0)

/** A price or other decimal stored as a float, or [default]. */
fun getDoublePref(prefs: SharedPreferences, key: String, default: Double = 0.0): Double =
    if (prefs.contains(key)) prefs.getFloat(key, default.toFloat()).toDouble() else default

/** An editor of the default preferences. */
fun prefsEditor(): SharedPreferences.Editor = com.dorderio.app.utilities.prefs(null).edit()
//</editor-fold>

//<editor-fold desc="Logging">
fun stackTraceString(t: Throwable): String = stackTraceOf(t)

/**
 * priority is an android.util.Log level such as Log.WARN; the throwable is passed with a null
 * message.
 */
fun Throwable.logStack(priority: Int) = writeLog(priority, null, this)

/** Logs a network failure, which is expected now and then, as a warning. */
fun logNetworkError(t: Throwable) = writeLog(Log.WARN, null, t)

/** The logger some screens and Java code call by this name. */
object AppLog {
    // Several names share one level: log, d and debug write at DEBUG, and w and warn write at
    // WARN. report always writes at ERROR, while the Throwable overloads take the caller's level.
    // @JvmStatic lets Java call all of these as static methods.
    @JvmStatic fun log(message: String?) = writeLog(Log.DEBUG, message)
    @JvmStatic fun log(t: Throwable, priority: Int) = writeLog(priority, null, t)
    @JvmStatic fun d(message: String?) = writeLog(Log.DEBUG, message)
    @JvmStatic fun debug(message: String?) = writeLog(Log.DEBUG, message)
    @JvmStatic fun verbose(message: String?) = writeLog(Log.VERBOSE, message)
    @JvmStatic fun info(message: String?) = writeLog(Log.INFO, message)
    @JvmStatic fun w(message: String?) = writeLog(Log.WARN, message)
    @JvmStatic fun warn(message: String?) = writeLog(Log.WARN, message)
    @JvmStatic fun e(t: Throwable, priority: Int) = writeLog(priority, null, t)
    @JvmStatic fun report(t: Throwable) = writeLog(Log.ERROR, null, t)
    @JvmStatic fun logThrowable(t: Throwable, priority: Int) = writeLog(priority, null, t)
    // Only the top padding is replaced and the other three sides are kept; setPadding requests a
    // new layout when the value changes.
    @JvmStatic fun setTopPadding(top: Int, view: View) = view.setPadding(view.paddingLeft, top, view.paddingRight, view.paddingBottom)
    @JvmStatic fun setBottomPadding(bottom: Int, view: View) = view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, bottom)
}
//</editor-fold>

//<editor-fold desc="App facts">
/** Fixed values and endpoints of the app. */
object Constants {
    /** How long the server config stays fresh. */
    val CONFIG_UPDATE_INTERVAL = TimeUnit.HOURS.toMillis(1)
    /**
     * One day is 86,400,000 ms; the config interval above works out to 3,600,000 ms.
     */
    val MAX_CACHE_AGE = TimeUnit.DAYS.toMillis(1)
    /**
     * This is a String.format pattern, so 4.5 becomes "$4.50". The dollar sign is literal, while
     * the decimal separator follows the locale given to the format call.
     */
    const val USD_PRICE_FORMAT = "$%.2f"

    /**
     * The suffix is appended with no separator, so the result is a proper path only when the
     * website URL ends in a slash; the same holds for the privacy and help URLs.
     */
    val TERMS_OF_SERVICE_URL: String
        get() = EnvironmentConfig.getWebsiteUrl() + "terms/"

    val PRIVACY_POLICY_URL: String
        get() = EnvironmentConfig.getWebsiteUrl() + "privacy/"

    /** The help centre (the Zendesk Guide pages) on the website. */
    val HELP_CENTER_URL: String
        get() = EnvironmentConfig.getWebsiteUrl() + "hc/"

    /** The product named in support messages. */
    val PRODUCT: String
        get() = appName()

    /** True when the app talks to the production servers. */
    val isLive: Boolean
        get() = EnvironmentConfig.isProduction

    /**
     * This set holds the same thirteen codes as languageOrder. The set answers membership
     * questions, and the list gives display order.
     */
    val defaultSupported: Set<String> = setOf("en", "de", "es", "fr", "it", "pt", "nl", "pl", "ru", "tr", "ja", "ko", "zh")

    /** The order languages are listed in, by code. */
    val languageOrder: List<String> = listOf("en", "es", "pt", "fr", "de", "it", "nl", "pl", "ru", "tr", "ja", "ko", "zh")

    /** Font file types the app accepts, by extension. */
    val mimeTypes: Map<String, String> = mapOf("ttf" to "font/ttf", "otf" to "font/otf")

    fun appName(): String = com.dorderio.app.utilities.appName()

    fun apiUrl(): String = EnvironmentConfig.getApiUrl()

    /** The extra headers of marketplace calls, one "Name: value" per line. */
    fun apiHeaders(): String = "Accept: application/json\nContent-Type: application/json"
}

/** The contact named in error messages: the app's support address. */
fun supportContact(): String = app.billing2.Defaults.supportEmail

/** The lock of the silent Facebook token refresh, so that one runs at a time. */
object SyncObjects {
    /**
     * Callers synchronize on this single instance, which exists once per process, so all of them
     * contend for the same monitor.
     */
    val lock = Any()
}

/**
 * Nothing is stored here; every read of items goes back to Cache.
 */
object AppData {
    /** The projects loaded since the app started; empty after a process restart lost them. */
    val items get() = Cache.projects
}

/** Something with a name to show. */
interface Nameable {
    fun displayName(): String
}

/** An entry of a menu, with the key that identifies it in analytics and tests. */
interface MenuOption {
    val name: String

    /**
     * Locale.US keeps the key independent of the device language; under a Turkish locale, "TITLE"
     * would otherwise lowercase to a dotless-i form.
     */
    val key: String
        get() = name.lowercase(java.util.Locale.US)
}

/** A screen that offers a plan at a discount. */
interface OfferScreen {
    /**
     * All three defaults do nothing, so an implementer overrides only the hooks it needs.
     */
    fun onOfferReacted() {}

    fun isIncredibleValueOffer(): Boolean = false

    fun clearPurchases() {}
}
//</editor-fold>

//<editor-fold desc="Views and screens">
fun View.hideViewKeyboard() {
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.hideSoftInputFromWindow(windowToken, 0)
}

/**
 * 600 dp of smallest width is the usual tablet threshold; the smallest width does not change on
 * rotation, so the answer is the same in both orientations.
 */
fun isLargeScreen(context: Context): Boolean = context.resources.configuration.smallestScreenWidthDp >= 600

/**
 * The value comes from a cache in ThemeUtils rather than from measuring the display.
 */
val screenHeight: Int
    get() = ThemeUtils.screenHeightCache

/** True while one of the app's screens is started. */
val Context.isAppForeground: Boolean
    get() = AppLifecycle.startedActivities > 0

/** The sign-in state the landing screen was opened in (1 after signing out). */
val Activity.loginState: Int
    get() = intent?.getIntExtra("loginState", 0) ?: 0

/** The section a placeholder filler page shows. */
val Fragment.lastScreen: Int
    get() = arguments?.getInt("index") ?: 0

/**
 * A fresh LayoutTransition is created on each enable, so any settings made on the previous one are
 * lost; false turns child animations off.
 */
fun ViewGroup.setLayoutTransitionsEnabled(enabled: Boolean) {
    layoutTransition = if (enabled) android.animation.LayoutTransition() else null
}

/**
 * A view that is not a ViewGroup is left alone, so this can be called on any view.
 */
fun View.enableLayoutAnimations(enabled: Boolean) {
    (this as? ViewGroup)?.setLayoutTransitionsEnabled(enabled)
}

/** Lays the view out under the system bars, or inside them. */
fun View.applyWithEdgeToEdge(edgeToEdge: Boolean) {
    // Edge-to-edge removes the listener so that content draws under the bars. Removing it does not
    // undo padding that an earlier dispatch already applied.
    if (edgeToEdge)
        // Otherwise every inset dispatch overwrites all four paddings with the system bar sizes,
        // and padding set in the layout is discarded.
        ViewCompat.setOnApplyWindowInsetsListener(this, null)
    else
        ViewCompat.setOnApplyWindowInsetsListener(this) { v, insets ->
            v.setPadding(insets.systemWindowInsetLeft, insets.systemWindowInsetTop, insets.systemWindowInsetRight, insets.systemWindowInsetBottom)
            // The insets are returned unconsumed, so child views still receive them.
            insets
        }
    // This asks for a new inset pass so the change applies now, not at the next system-bar change.
    ViewCompat.requestApplyInsets(this)
}

fun resourceIdOf(name: String, type: String): Int = base.resourceId(name, type)

/**
 * quantity picks the plural form by the locale's rules, and args fill the placeholders, so the
 * quantity usually appears in args as well.
 */
fun quantityStringRes(@PluralsRes pluralRes: Int, quantity: Int, vararg args: Any?): String =
    ThemeUtils.getQuantityString(pluralRes, quantity, *args)

fun colorHex(@ColorInt color: Int): String = color.toHexColor()

fun String.isBlankText(): Boolean = isBlank()
//</editor-fold>

//<editor-fold desc="Fragment arguments">
private val Fragment.argBundle: android.os.Bundle
    get() = arguments ?: android.os.Bundle().also { arguments = it }

/**
 * argBundle creates and attaches a Bundle the first time it is used, so these setters work on a
 * fresh fragment. Like any setArguments call, this belongs before the fragment's state is saved,
 * normally right after construction.
 */
fun Fragment.setTitleArg(title: String?) = argBundle.putString("argTitle", title)

/**
 * The value is stored under the key "text", the same key that argString in the helpers file reads.
 */
fun Fragment.setMimeType(mimeType: String) = argBundle.putString("text", mimeType)

/** The id the picker reports its result with. */
fun Fragment.setTarget(target: Int) = argBundle.putLong("argRequestId", target.toLong())

/**
 * This writes the same key as setTarget, which widens its Int to Long, so readers must use
 * getLong, as screenId does.
 */
fun Fragment.setTargetLong(target: Long) = argBundle.putLong("argRequestId", target)

fun Fragment.addArgs(vararg params: Pair<String, Any?>) = com.dorderio.core.util.withArgs(this, *params)

/** Starts [cls] for a result with the extras [params]. */
fun launchForResult(activity: Activity, cls: Class<*>, requestCode: Int, vararg params: Pair<String, Any?>) =
    activity.startActivityForResult(org.jetbrains.anko.internals.AnkoInternals.createIntent(activity, cls, params), requestCode)
//</editor-fold>
