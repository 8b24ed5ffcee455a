/*
 * Small top-level helpers that forward to ThemeUtils, FragmentUtils, AppUtils, AnalyticsLogger and
 * the core utilities: logging at fixed priorities, dp and pixel conversion, theme colors and
 * drawables, padding and window insets, fragment arguments, intents, clipboard, preferences and
 * analytics. Almost all are stateless one-line delegates. The ones with logic of their own are the
 * insets listener, the clipboard copy with its toast, the scheme stripping and the scheduled-post
 * comparator.
 */
package util

import android.app.Activity
import android.app.DownloadManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import app.billing2.AnalyticsLogger
import app.model.ScheduledPost
import app.search.AppUtils
import app.search.FragmentUtils
import app.util.ThemeUtils
import com.dorderio.app.utilities.prefs
import com.dorderio.certificates.R
import com.dorderio.core.util.stackTraceOf
import com.dorderio.core.util.toast
import com.dorderio.core.util.withArgs
import com.dorderio.core.util.writeLog
import com.google.android.material.appbar.AppBarLayout
import com.google.gson.reflect.TypeToken
import pdf.PdfImportStatus
import java.io.File
import java.text.DecimalFormatSymbols

//<editor-fold desc="Logging">
fun report(t: Throwable, priority: Int = 6) = writeLog(priority, null, t)

/**
 * The default priority 6 is Log.ERROR. The JVM name is required because this extension and
 * report(Throwable, Int) above would both compile to report(Throwable, int) in the same class.
 */
@JvmName("reportExt")
fun Throwable.report(priority: Int = 6) = writeLog(priority, null, this)

fun warn(message: String?) = writeLog(Log.WARN, message)

fun warn(t: Throwable) = writeLog(Log.WARN, null, t)

/**
 * logD and d both write the message at DEBUG level and are interchangeable.
 */
fun logD(message: String?) = writeLog(Log.DEBUG, message)

fun d(message: String?) = writeLog(Log.DEBUG, message)

/** Logs a step of a flow that succeeded, for the file log. */
fun logIf(message: String?) = writeLog(Log.INFO, message)

fun logToCrashlytics(t: Throwable) = writeLog(Log.ERROR, null, t)

fun stackTrace(t: Throwable): String = stackTraceOf(t)
//</editor-fold>

//<editor-fold desc="Sizes and colors">
fun dp(dp: Int): Int = ThemeUtils.dpToPxInt(dp)

/**
 * The Float overload keeps fractional pixels, while the Int overload returns whole pixels from
 * dpToPxInt.
 */
fun dp(dp: Float): Float = ThemeUtils.dpToPx(dp)

/**
 * Property forms of the same conversions: 16.dp gives Int pixels and 16f.dpF gives Float pixels.
 */
val Int.dp: Int
    get() = ThemeUtils.dpToPxInt(this)

val Float.dpF: Float
    get() = ThemeUtils.dpToPx(this)

fun dpToPxExt(dp: Int): Int = ThemeUtils.dpToPxInt(dp)

/**
 * Converts the other way: the receiver is in pixels and the result is in dp, as an Int.
 */
val Int.toDp: Int
    get() = ThemeUtils.pxToDp(this)

val decimalFormatSymbols: DecimalFormatSymbols
    get() = ThemeUtils.decimalFormatSymbols

fun decimalFormatSymbols(): DecimalFormatSymbols = ThemeUtils.decimalFormatSymbols

/** The number with one decimal at most, in the user's locale. */
fun Double.formatDecimal(): String = with(ThemeUtils) { formatDecimalNumber() }

/**
 * Widens to Double so float and double values go through one format.
 */
fun Float.formatDecimal(): String = toDouble().formatDecimal()

fun getConfiguration(): Configuration = ThemeUtils.configuration

/**
 * Delegates to the core withAlpha; alpha is passed on unchecked, so its range rules are those of
 * withAlpha.
 */
@ColorInt
fun adjustAlpha(@ColorInt color: Int, alpha: Int): Int = com.dorderio.core.util.withAlpha(color, alpha)

val Context.primaryColor: Int
    get() = ThemeUtils.getPrimaryColor(this)

/**
 * Resolves through the view's context, whereas getViewPrimaryColor below passes the view itself to
 * ThemeUtils.getViewPrimaryColor.
 */
val View.primaryColor: Int
    /**
     * Java callers see this getter as primaryColorOfView.
     */
    @JvmName("primaryColorOfView")
    get() = ThemeUtils.getPrimaryColor(context)

val Context.accentForegroundColor: Int
    get() = ThemeUtils.getAccentForegroundColor(this)

/** The primary color of the theme the view is drawn with (its context may override the app's). */
fun View.getViewPrimaryColor(): Int = ThemeUtils.getViewPrimaryColor(this)

fun View.getViewAccentForegroundColor(): Int = ThemeUtils.getAccentForegroundColor(context)

/**
 * The receiver Int is the drawable resource id; the lookup is the same as in compatDrawable.
 */
fun Int.getDrawable(context: Context?): Drawable? = ThemeUtils.getDrawable(this, context)

fun compatDrawable(@DrawableRes resId: Int, context: Context?): Drawable? = ThemeUtils.getDrawable(resId, context)

fun String.findResourceId(type: String): Int = with(ThemeUtils) { toResourceId(type) }

fun TextView.setTextColorRes(@ColorRes colorRes: Int) = setTextColor(ContextCompat.getColor(context, colorRes))

fun ImageView.setImage(@DrawableRes resId: Int) = setImageResource(resId)

/**
 * Uses the activity's display width in pixels; with a null activity it falls back to
 * ThemeUtils.displayMetrics.
 */
fun screenWidthOf(activity: Activity?): Int = activity?.resources?.displayMetrics?.widthPixels ?: ThemeUtils.displayMetrics.widthPixels
//</editor-fold>

//<editor-fold desc="Paddings and insets">
fun setPaddingBottom(bottom: Int, view: View) = view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, bottom)

/**
 * Keeps left, top and right padding and replaces only the bottom; the neighbouring helpers do the
 * same for their own side.
 */
fun View.setPaddingBottom(bottom: Int) = setPadding(paddingLeft, paddingTop, paddingRight, bottom)

fun setPaddingLeft(left: Int, view: View) = view.setPadding(left, view.paddingTop, view.paddingRight, view.paddingBottom)

fun setPaddingRight(right: Int, view: View) = view.setPadding(view.paddingLeft, view.paddingTop, right, view.paddingBottom)

/**
 * Relative padding: end is the right side in left-to-right layouts and the left side in
 * right-to-left ones.
 */
fun View.setPaddingEnd(end: Int) = setPaddingRelative(paddingStart, paddingTop, end, paddingBottom)

fun setPaddingAll(padding: Int, view: View) = view.setPadding(padding, padding, padding, padding)

/** Pads the view by the window insets: the sides, plus top and bottom when [vertical]. */
fun View.applyInsets(horizontal: Boolean, vertical: Boolean) {
    // The paddings are captured once, before the listener exists, so each insets pass adds the
    // insets to the original padding. Reading the padding inside the listener would add the insets
    // again on every pass.
    val left = paddingLeft
    val top = paddingTop
    val right = paddingRight
    val bottom = paddingBottom
    // Example: original left 16 and system left inset 24 give left 40 when horizontal is true;
    // with horizontal false, left stays 16.
    ViewCompat.setOnApplyWindowInsetsListener(this) { v, insets ->
        v.setPadding(
            if (horizontal) left + insets.systemWindowInsetLeft else left,
            if (vertical) top + insets.systemWindowInsetTop else top,
            if (horizontal) right + insets.systemWindowInsetRight else right,
            if (vertical) bottom + insets.systemWindowInsetBottom else bottom
        )
        // Returns the insets unconsumed, so children can still receive them.
        insets
    }
    // Requests a new dispatch so the listener runs now, not only on the next insets change.
    ViewCompat.requestApplyInsets(this)
}

/** Gives the app bar the height of the tools shown in it. */
fun AppBarLayout.setAppBarHeight(height: Int) {
    // Reassigning layoutParams, rather than only mutating them, makes the view request a new
    // layout. The view must already have layout params.
    layoutParams = layoutParams.apply { this.height = height }
}
//</editor-fold>

//<editor-fold desc="Fragments">
fun <T : Fragment> T.withArguments(vararg params: Pair<String, Any?>): T = withArgs(*params)

fun <T : Fragment> T.putArguments(vararg params: Pair<String, Any?>): T = withArgs(*params)

fun Fragment.isUsable(): Boolean = FragmentUtils.isUsable(this)

/** True for a live fragment, whose list takes part in drag and drop (not one being removed). */
fun isExcluded(fragment: Fragment): Boolean = FragmentUtils.isUsable(fragment)

/** True while the fragment can still update its views. */
val Fragment.canUpdateUi: Boolean
    get() = FragmentUtils.isActive(this) && view != null

/**
 * Null when the fragment has no arguments or no "argUserId" string.
 */
fun Fragment.argUserId(): String? = arguments?.getString("argUserId")

/** The follow status a profile opens with (FriendProjects: 1 not following, 2 requested, 3 following); 1 when not given. */
fun Fragment.argFollowStatus(): Int = arguments?.getInt("argFollowStatus", 1) ?: 1

/** Puts the recycler view's first [position] into view once its list is set up. */
fun initRecycler(position: Int, recyclerView: androidx.recyclerview.widget.RecyclerView) =
    recyclerView.scrollToPosition(position)
//</editor-fold>

//<editor-fold desc="Activities and system">
inline fun <reified T : Activity> Context.startActivityWithArgs(vararg params: Pair<String, Any?>) =
    startActivity(org.jetbrains.anko.internals.AnkoInternals.createIntent(this, T::class.java, params))

/**
 * Anko's createIntent turns the pairs into intent extras; the result comes back to
 * onActivityResult with requestCode.
 */
fun Activity.startActivityWithArgs(cls: Class<*>, requestCode: Int, vararg params: Pair<String, Any?>) =
    startActivityForResult(org.jetbrains.anko.internals.AnkoInternals.createIntent(this, cls, params), requestCode)

fun Context.getDownloadManager(): DownloadManager = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

/** Copies [text] to the clipboard. */
fun copyToClipboard(context: Context, text: String?) {
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    // A null text is copied as an empty string, with no label.
    clipboard.setPrimaryClip(ClipData.newPlainText(null, text ?: ""))
}

/** Copies [text] labelled [title], then tells the user with [successRes] or, on failure, [errorRes]. */
fun copyToClipboard(context: Context, text: String?, @StringRes successRes: Int, @StringRes errorRes: Int, title: String? = null) {
    // Any Throwable from getting the service or setting the clip is logged at WARN and turns into
    // the error toast instead of propagating.
    val copied = try {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText(title, text ?: ""))
        true
    } catch (t: Throwable) {
        writeLog(Log.WARN, null, t)
        false
    }
    // Exactly one toast is shown per call: successRes after a copy, errorRes after a failure.
    context.toast(if (copied) successRes else errorRes)
}

/**
 * The argument order differs from the top-level form, with text last, and the clip gets no label.
 */
fun Context.copyToClipboard(@StringRes successRes: Int, @StringRes errorRes: Int, text: String?) =
    copyToClipboard(this, text, successRes, errorRes, null)

/** The country code the user last entered on the address screen, if any. */
val Activity.lastKnownCountry: String?
    get() = (findViewById<View?>(R.id.etCountry)?.tag as? String)?.takeIf { it.isNotEmpty() }

/**
 * The address without its http(s) scheme, for a caller that puts "https://" in front itself: the
 * SSO dialog joins "acme" and the website domain into "acme.<domain>", then loads
 * "https://acme.<domain>/" (SsoUrlClickListener).
 */
fun String.ensureHttpsPrefix(): String =
    when {
        startsWith("https://", true) -> substring(8)
        startsWith("http://", true) -> substring(7)
        else -> this
    }

val File.uri: android.net.Uri
    get() = AppUtils.fileUri(this)

/** Sets up a web view that shows a preview: scripts on, [backgroundColor] behind the page. */
fun WebView.setupWebView(@ColorInt backgroundColor: Int) = AppUtils.setupWebView(this, backgroundColor)

/** Calls [function] of the editor for the element [elementId], e.g. "delete". */
fun WebView.callEditorFunction(elementId: String, function: String) =
    evaluateJavascript("AppBridge.element.call(${org.json.JSONObject.quote(function)}, ${org.json.JSONObject.quote(elementId)})", null)
//</editor-fold>

//<editor-fold desc="Preferences">
fun editPrefs(prefs: SharedPreferences = prefs(null)): SharedPreferences.Editor = prefs.edit()

fun SharedPreferences.has(key: String): Boolean = contains(key)

/**
 * apply() updates memory at once and writes to disk in the background; a null value removes the
 * key.
 */
fun SharedPreferences.putPref(key: String, value: String?) = edit().putString(key, value).apply()
//</editor-fold>

//<editor-fold desc="Types">
class PdfImportStatusType : TypeToken<PdfImportStatus>()

/** Scheduled posts by their first time, earliest first. */
class ScheduleComparator : Comparator<ScheduledPost> {
    // compareValues puts null first, so a post with no times sorts before all others. Example:
    // times [5, 2] against [3] compares 2 with 3, so the first post comes earlier.
    override fun compare(first: ScheduledPost, second: ScheduledPost): Int =
        compareValues(first.times.minOrNull(), second.times.minOrNull())
}

/** The analytics path for the session code: the app's analytics logger. */
object APIEvent {
    fun isDisabled(): Boolean = AnalyticsLogger.isAnalyticsDisabled()

    val firebaseAnalytics get() = AnalyticsLogger.analytics

    /**
     * Always passes true for both of logEvent's flags, whereas sendEvent lets the caller choose
     * them.
     */
    fun trackEvent(event: String, params: Map<String, String>) = AnalyticsLogger.logEvent(event, params, true, true)

    fun sendEvent(event: String, toFirebase: Boolean, buffer: Boolean) = AnalyticsLogger.logEventSimple(event, toFirebase, buffer)
}

/** Names of screens as analytics and the file log show them. */
object ScreenNames {
    fun forScreen(screen: com.dorderio.app.Screen): String = com.dorderio.core.util.toWords(screen.name)
}

/** A part of a drawer screen that follows the selected navigation item. */
interface ScreenListener {
    fun onUpdateNavigation()
}
//</editor-fold>

/** An entry of the navigation drawer. */
interface NavItem : common.MenuOption {
    val index: Int
    val screen: app.util.FragmentScreen
    val intent: android.content.Intent?
    val titleId: Int
    val menuItemId: Int
    val isEnabled: Boolean

    /**
     * Looks up this item's entry in the given drawer's menu; the result may be null.
     */
    fun getMenuItem(drawer: com.google.android.material.navigation.NavigationView): android.view.MenuItem?

    fun isRoot(): Boolean
}

fun NavItem.findIn(drawer: com.google.android.material.navigation.NavigationView): android.view.MenuItem? = getMenuItem(drawer)

/** Where scheduled imports download their files before they are opened. */
object ScheduledImport {
    // A getter, so every read builds the File and calls mkdirs(). A removed folder is therefore
    // recreated, and the mkdirs result is not checked.
    val downloadDir: File
        get() = File(ThemeUtils.tempDir, "scheduled_imports").apply { mkdirs() }
}
