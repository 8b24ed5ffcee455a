package base

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import androidx.annotation.ColorInt
import androidx.annotation.StringRes
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import app.util.ThemeUtils
import com.dorderio.app.model.VideoProject
import com.dorderio.app.utilities.prefs
import com.dorderio.core.util.toLocalizedDecimal
import java.io.File

//<editor-fold desc="Preferences">
fun SharedPreferences.editor(): SharedPreferences.Editor = edit()

/**
 * Each read gives a new editor, so take one instance, make the changes on it and apply that same
 * instance.
 */
val SharedPreferences.editor: SharedPreferences.Editor
    get() = edit()

/** An editor of the default preferences. */
fun editDefault(): SharedPreferences.Editor = prefs(null).edit()

/**
 * apply writes to disk in the background; reads right after already see the removal.
 */
fun SharedPreferences.remove(key: String) = edit().remove(key).apply()

/**
 * false when the key is missing; a stored value of another type throws ClassCastException.
 */
fun SharedPreferences.getBoolean(key: String): Boolean = getBoolean(key, false)

/**
 * Separate JVM name: the extension above has the same signature, getBoolean(SharedPreferences,
 * String).
 */
@JvmName("getBooleanOf")
fun getBoolean(prefs: SharedPreferences, key: String): Boolean = prefs.getBoolean(key, false)

/** The flag [key] of the preferences file [prefsName]. */
fun getBoolean(prefsName: String?, key: String): Boolean = prefs(prefsName).getBoolean(key, false)

fun SharedPreferences.getBooleanValue(key: String): Boolean = getBoolean(key, false)

/**
 * 0 when the key is missing.
 */
fun SharedPreferences.getInt(key: String): Int = getInt(key, 0)

fun SharedPreferences.long(key: String): Long = getLong(key, 0L)

fun SharedPreferences.getLongValue(key: String): Long = getLong(key, 0L)

fun readLong(prefs: SharedPreferences, key: String): Long = prefs.getLong(key, 0L)

/**
 * Empty when nothing is stored.
 */
fun SharedPreferences.getStringValue(key: String): String = getString(key, null) ?: ""

/**
 * Copied, since the set SharedPreferences returns must not be modified.
 */
fun SharedPreferences.getStringSet(key: String): Set<String> = getStringSet(key, null)?.toSet() ?: emptySet()

/** True if a value is stored under [key]. */
fun SharedPreferences.isSet(key: String): Boolean = contains(key)

/**
 * These write with apply: no result, and the file is written in the background.
 */
fun SharedPreferences.putInt(key: String, value: Int) = edit().putInt(key, value).apply()

fun SharedPreferences.putLong(key: String, value: Long) = edit().putLong(key, value).apply()

fun SharedPreferences.putStringSet(key: String, values: Set<String>) = edit().putStringSet(key, values).apply()

/**
 * toSet drops duplicate strings.
 */
fun SharedPreferences.putSet(key: String, values: Collection<String>) = edit().putStringSet(key, values.toSet()).apply()

fun SharedPreferences.setPrivate(key: String, value: Boolean) = edit().putBoolean(key, value).apply()

fun SharedPreferences.writeString(key: String, value: String?) = edit().putString(key, value).apply()

/**
 * The "Of" names keep these apart on the JVM from the extensions they call, which share the
 * signature.
 */
@JvmName("writeStringOf")
fun writeString(prefs: SharedPreferences, key: String, value: String?) = prefs.writeString(key, value)

fun SharedPreferences.storeString(key: String, value: String?) = edit().putString(key, value).apply()

fun SharedPreferences.save(key: String, value: String?) = edit().putString(key, value).apply()

fun SharedPreferences.writeLong(key: String, value: Long) = edit().putLong(key, value).apply()

@JvmName("writeLongOf")
fun writeLong(prefs: SharedPreferences, key: String, value: Long) = prefs.writeLong(key, value)

fun SharedPreferences.writeStringSet(key: String, values: Set<String>) = edit().putStringSet(key, values).apply()

@JvmName("writeStringSetOf")
fun writeStringSet(prefs: SharedPreferences, key: String, values: Set<String>) = prefs.writeStringSet(key, values)

/** The JSON list stored under [key], empty when nothing is stored. */
fun <T> readList(prefs: SharedPreferences, key: String, typeToken: com.google.gson.reflect.TypeToken<List<T>>): List<T> =
    prefs.getString(key, null)?.let { com.dorderio.core.util.fromJson(it, typeToken, "Preference $key ") } ?: emptyList()
//</editor-fold>

//<editor-fold desc="Resources">
fun resourceId(name: String, type: String): Int =
    ThemeUtils.resources?.getIdentifier(name, type, ThemeUtils.packageName) ?: 0

/** A resource id of the given type and name, e.g. a string named by the server config. */
fun identifier(name: String, type: String): Int = resourceId(name, type)

fun stringResource(@StringRes stringRes: Int): String = ThemeUtils.getString(stringRes)

fun formatStringResource(@StringRes stringRes: Int, vararg args: Any?): String = ThemeUtils.formatString(stringRes, *args)

fun formatResourceString(@StringRes stringRes: Int, vararg args: Any?): String = ThemeUtils.formatString(stringRes, *args)

fun getStr(@StringRes stringRes: Int): String = ThemeUtils.getString(stringRes)

val appPackageName: String
    get() = ThemeUtils.packageName

/** The app's own files folder, e.g. for downloaded fonts. */
val appFilesDir: File
    get() = ThemeUtils.rootDir

/** The app's cache folder for files that can be fetched again. */
val cacheFolder: File
    get() = ThemeUtils.tempDir

/** The name of the mobile network operator, or null without one. */
val carrierName: String?
    get() = (com.dorderio.app.utilities.appContext.getSystemService(Context.TELEPHONY_SERVICE) as? android.telephony.TelephonyManager)
        ?.networkOperatorName?.takeIf { it.isNotEmpty() }

val Int.pxToDp: Int
    get() = ThemeUtils.pxToDp(this)

/** A size as the user reads it, without needless decimals. */
fun Float.toDisplayString(): String = toString().removeSuffix(".0").toLocalizedDecimal()

/**
 * E.g. 2.0 gives "2" and 2.5 stays "2.5" before localising; 1.0E7 keeps its exponent form, as only
 * a trailing ".0" is cut.
 */
fun Double.toDisplayString(): String = toString().removeSuffix(".0").toLocalizedDecimal()
//</editor-fold>

//<editor-fold desc="Colors">
@ColorInt
fun accentColor(context: Context?): Int = ThemeUtils.getAccentColor(context)

/**
 * The JVM name keeps this apart from Fragment.accentColor() below, which is also
 * accentColor(Fragment).
 */
@ColorInt
@JvmName("accentColorOf")
fun accentColor(fragment: Fragment): Int = ThemeUtils.getAccentColor(fragment.activity)

@ColorInt
fun Fragment.accentColor(): Int = ThemeUtils.getAccentColor(activity)

fun Context.getBackgroundAccent(): Int? = ThemeUtils.getBackgroundAccent(this)

fun Context.getPrimaryColor(): Int = ThemeUtils.getPrimaryColor(this)

fun Context.getAccentForegroundColor(): Int = ThemeUtils.getAccentForegroundColor(this)
//</editor-fold>

//<editor-fold desc="Views">
/** Calls [onInset] with the window insets each time they change, e.g. for the navigation bar. */
fun View.setOnApplyNavigationBarInset(onInset: (WindowInsetsCompat) -> Unit) {
    // Replaces any insets listener the view had; a view keeps only one.
    ViewCompat.setOnApplyWindowInsetsListener(this) { _, insets ->
        onInset(insets)
        // Returned unconsumed, so child views still get them.
        insets
    }
    // Asks for a pass now instead of waiting for the insets to change.
    ViewCompat.requestApplyInsets(this)
}

/** Margins the view by the window insets (the top inset when [vertical]). */
fun View.applyInsetMargin(vertical: Boolean) {
    // Nothing happens without margin layout params.
    val params = layoutParams as? android.view.ViewGroup.MarginLayoutParams ?: return
    // Captured once, so each pass starts from the layout's margins: a left margin of 16 px and a
    // 24 px inset give 40 every time.
    val left = params.leftMargin
    val top = params.topMargin
    val right = params.rightMargin
    ViewCompat.setOnApplyWindowInsetsListener(this) { v, insets ->
        (v.layoutParams as? android.view.ViewGroup.MarginLayoutParams)?.let {
            // The bottom margin is left as it is.
            it.setMargins(left + insets.systemWindowInsetLeft, if (vertical) top + insets.systemWindowInsetTop else top,
                right + insets.systemWindowInsetRight, it.bottomMargin)
            v.layoutParams = it
        }
        insets
    }
    ViewCompat.requestApplyInsets(this)
}

/** On wide screens, pads the sides so that the content stays as wide as on a large phone. */
fun View.setMaxWidthPadding(enabled: Boolean) {
    if (!enabled) return
    // E.g. 600 dp at density 2 is 1200 px; a 1600 px wide screen gets 200 px on each side.
    val maxWidth = ThemeUtils.dpToPxInt(MAX_CONTENT_WIDTH_DP)
    val screenWidth = resources.displayMetrics.widthPixels
    val side = ((screenWidth - maxWidth) / 2).coerceAtLeast(0)
    if (side > 0)
        // Added to the current padding, so a second call pads twice.
        setPadding(paddingLeft + side, paddingTop, paddingRight + side, paddingBottom)
}

fun View.setPadding(maxWidth: Boolean) = setMaxWidthPadding(maxWidth)

private const val MAX_CONTENT_WIDTH_DP = 600
//</editor-fold>

//<editor-fold desc="Activities">
/** Counts the app's activities: created and not yet destroyed, and started and not yet stopped. */
object AppLifecycle : Application.ActivityLifecycleCallbacks {
    /**
     * Written only from lifecycle callbacks on the main thread; volatile lets other threads see
     * the latest count.
     */
    @Volatile var runningActivities = 0
        private set
    @Volatile var startedActivities = 0
        private set

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        runningActivities++
    }

    override fun onActivityStarted(activity: Activity) {
        startedActivities++
    }

    override fun onActivityResumed(activity: Activity) = Unit

    override fun onActivityPaused(activity: Activity) = Unit

    override fun onActivityStopped(activity: Activity) {
        // An activity started before registration is still counted down when it stops, so the
        // count is kept from going below 0.
        startedActivities = (startedActivities - 1).coerceAtLeast(0)
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit

    override fun onActivityDestroyed(activity: Activity) {
        // Floored at 0 the same way, for activities created before registration.
        runningActivities = (runningActivities - 1).coerceAtLeast(0)
    }
}

val runningActivityCount: Int
    get() = AppLifecycle.runningActivities

val cachedAppRunningActivities: Int
    get() = AppLifecycle.runningActivities

fun activityOf(context: Context?): Activity? = context?.let { ThemeUtils.getActivity(it) }

object AppInfo {
    /** The name of the app the user sees. */
    fun appName(): String = com.dorderio.app.utilities.appName()

    /** The title of notifications: the app's label. */
    fun title(): String = ThemeUtils.appName ?: appName()
}

/** An activity that edits a video project, for the screens it hosts. */
interface VideoProjectHolder {
    val videoProject: VideoProject?
}
//</editor-fold>
