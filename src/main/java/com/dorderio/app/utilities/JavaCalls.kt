/*
 * Java-facing entry points, compiled into the same UtilsKt class as the other helpers. Most
 * forward to one Kotlin helper. Overloads that end in an Int defaults take a bitmask from Java,
 * where a set bit replaces an argument. URL and colour helpers do their work here. Screen, store
 * and credit helpers start intents or forward to extension functions on the activity.
 */
@file:JvmName("UtilsKt")
@file:JvmMultifileClass

package com.dorderio.app.utilities

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.webkit.WebView
import androidx.fragment.app.Fragment
import app.model.DesignFormat
import app.model.FormatGroup
import com.dorderio.app.activity.main.SettingsActivity
import com.dorderio.app.fragments.PaginatedRecyclerScreenFragment
import com.dorderio.app.model.Size
import com.dorderio.app.model.StockMedia
import com.dorderio.core.util.logThrowable
import org.json.JSONArray
import org.json.JSONObject

/*
 * Helpers the app's Java code calls on UtilsKt, under the names it uses; most hand over to the
 * Kotlin helper of the same job.
 */

// URLs

/** [url] with [pathSegment] appended as its last path segment. */
fun appendPath(url: String, pathSegment: String): String = url.trimEnd('/') + "/" + pathSegment.trim('/')

/** [url] with [pathSegment] ("/tab/", "/mobile/") before its file name. */
fun withPathSegment(url: String, pathSegment: String): String {
    // The slash is searched for only before the query, so a slash inside the query is not taken
    // for the file name. The index is also valid in url, since it comes from a prefix of it.
    // Example: img/photo.jpg?v=2 with tab becomes img/tab/photo.jpg?v=2. A url with no slash is
    // returned unchanged.
    val cut = url.substringBefore('?').lastIndexOf('/')
    return if (cut < 0) url else url.substring(0, cut) + "/" + pathSegment.trim('/') + url.substring(cut)
}

/** The folder of a design preview of [width] by [height] pixels ("<width>x<height>/"). */
fun sizePrefix(width: Int, height: Int): String = "${width}x$height/"

/**
 * The folder of a design preview of [width] by [height] (rounded to whole pixels), or no folder
 * ("") while either size is unknown.
 */
fun sizePrefix(width: Double?, height: Double?): String =
    if (width != null && height != null) sizePrefix(Math.round(width).toInt(), Math.round(height).toInt()) else ""

// Colours and fonts

/** The colour of a colour code ("#RRGGBB", "RRGGBB" or "#AARRGGBB"); 0 for a bad code. */
fun colorFromCode(code: String?): Int = try {
    // Null or empty codes become black, so they give opaque black rather than 0. A code without #
    // gets one, so FF8800 becomes #FF8800.
    Color.parseColor(if (code.isNullOrEmpty()) "#000000" else if (code.startsWith("#")) code else "#$code")
} catch (e: IllegalArgumentException) {
    logThrowable(e, 5)
    0
}

fun toColor(code: String?): Int = colorFromCode(code)

/**
 * The colour of a numeric colour code (a brand kit colour's color_code): a plain RGB value, without
 * alpha bits, is opaque; a value with alpha bits is kept as it is.
 */
fun colorFromCode(code: Int): Int = if (code ushr 24 == 0) code or 0xFF000000.toInt() else code

/**
 * Example for the Int overload: 0x00FF00 has no alpha byte and becomes 0xFF00FF00, while
 * 0x80FF0000 keeps its alpha.
 */
fun toColor(code: Int): Int = colorFromCode(code)

/** The CSS weight of a font style name. */
fun weightOf(style: String?): Int = style?.toFontWeight() ?: 400

// Formats

/**
 * The formats of [formats] (groups are searched through) whose size matches [size] in [unit];
 * [strict] allows 1 unit of difference instead of 2.
 */
fun getFormatsMatchingSize(size: Size, formats: List<FormatGroup>, unit: String, strict: Boolean = false): List<DesignFormat> {
    // Entries that are DesignFormat count as themselves, and any other group contributes its
    // formats, so matching runs on one flat list.
    val all = formats.flatMap { if (it is DesignFormat) listOf(it) else it.formats }
    return getFormatsMatchingSizeFromFormats(size, ArrayList(all), unit, 96f, strict)
}

/** For Java: a set bit 3 of [defaults] leaves [strict] at its default. */
fun getFormatsMatchingSize(size: Size, formats: List<FormatGroup>, unit: String, strict: Boolean, defaults: Int): List<DesignFormat> =
    getFormatsMatchingSize(size, formats, unit, if (defaults and 8 != 0) false else strict)

/**
 * Same as getStoredOrder, returned as a read-only List.
 */
fun getStoredIds(id: String): List<String> = getStoredOrder(id)

/**
 * Stores ids as the order of id, through saveOrder and so through saveFormatOrder.
 */
fun storeIds(id: String, ids: List<String>) = saveOrder(id, ids)

fun setCustomFormats(formats: List<DesignFormat>) = saveCustomFormats(formats)

// JSON

/** Adds the objects of [array] that [transform] turns into items to [destination]. */
fun <T : Any> fillFromJsonArray(array: JSONArray?, destination: MutableCollection<in T>, transform: (JSONObject) -> T?) {
    // A null array adds nothing and leaves destination untouched.
    array?.addJsonArrayItems(destination, transform)
}

fun joinFullName(firstName: String?, lastName: String?): String = fullName(firstName, lastName)

// Screens

/** The fragment's arguments, created when it has none. */
fun arguments(fragment: Fragment): Bundle = fragment.arguments ?: Bundle().also { fragment.arguments = it }

/** A request of [fragment]'s screen failed for the connection. */
fun handleNetworkError(fragment: Fragment?) = fragment?.activity.showConnectionError()

/** Loads the list of [fragment] again; a set bit 1 of [defaults] is ignored (no other argument). */
fun refresh(fragment: PaginatedRecyclerScreenFragment<*>, defaults: Int) {
    writeLogLine("Refresh ${fragment.javaClass.simpleName} ($defaults)")
    fragment.refresh()
}

/**
 * Writes at debug level through writeLog. The refresh and restart traces use it.
 */
private fun writeLogLine(message: String) = com.dorderio.core.util.writeLog(Log.DEBUG, message)

fun openSettings(activity: Activity) = activity.startActivity(Intent(activity, SettingsActivity::class.java))

/** A new email to [address] (none: the user fills it in). */
fun openEmailClient(activity: Activity, address: String?) {
    // A null address gives a bare mailto: URI with no recipient. If no mail app is installed, the
    // ActivityNotFoundException is caught and an error is shown instead.
    val to = address.orEmpty()
    try {
        activity.startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$to")))
    } catch (e: ActivityNotFoundException) {
        showError(activity)
    }
}

/** The keyboard closed: the field that had it loses the focus; [keepFocus] keeps it. */
fun onKeyboardHidden(activity: Activity?, keepFocus: Boolean = false) {
    // Clearing the focus is skipped when keepFocus is set, when there is no activity, or when no
    // view has the focus.
    if (!keepFocus) activity?.currentFocus?.clearFocus()
}

/** For Java: a set bit 1 of [defaults] leaves [keepFocus] at its default. */
fun onKeyboardHidden(activity: Activity?, keepFocus: Boolean, defaults: Int) =
    onKeyboardHidden(activity, if (defaults and 2 != 0) false else keepFocus)

/** A design from [media] (see [openInEditor]); for Java, [defaults] bit 3 drops [size]. */
fun selectMedia(fragment: Fragment, media: StockMedia?, previewUrl: String?, size: Size?, removeBackground: Boolean, defaults: Int) =
    fragment.openInEditor(media, previewUrl, if (defaults and 8 != 0) null else size, removeBackground)

/**
 * Loads the user's brand kit content (its fields, which fill template placeholders) into
 * Cache.userBrandKitItems, then tells [callback] whether that worked; requests already running for
 * it are joined rather than repeated.
 */
fun fetchBrandKit(context: Context?, callback: (success: Boolean) -> Unit) =
    com.dorderio.app.fragments.library.BrandKitContext.USER_ASSETS.fetchAssetsWithoutPagination(
        com.dorderio.app.fragments.library.BrandKitAssetType.CONTENT, context, false, null, callback
    )

/** The user is told the element needs access the account does not have. */
fun showAccessDialog(fragment: Fragment, defaults: Int) = fragment.showRestrictionDialog(defaults)

fun releaseWebView(webView: WebView) {
    // Cleanup runs first, because a destroyed WebView must not be used any more.
    webView.cleanUp()
    webView.destroy()
}

/** Opens the app again from its start screen; for Java, the extras and callbacks are optional. */
fun restartApp(activity: Activity, extras: Array<Pair<String, Any?>>, a: Any?, b: Any?, c: Any?, defaults: Int) {
    writeLogLine("Restart from ${activity.javaClass.simpleName} with ${extras.size} extras ($defaults)")
    activity.reloadApp()
}

// Store, credits and upgrades

fun launchUpdate(activity: Activity) = activity.openPlayStore()

fun openStoreListing(activity: Activity) = activity.openPlayStore()

fun rateAppInStore(activity: Activity) = activity.openRatingPage()

/** Asks for a rating: the store page, where the user rates the app. */
fun rateApp(activity: Activity?, reason: String, a: Boolean, b: Boolean, defaults: Int) {
    // The event is sent even when activity is null, in which case no page opens.
    sendEvent("_rating.asked", mapOf("reason" to reason))
    activity?.openRatingPage()
}

/** Shares the app with friends through [app] (any app when null). */
fun inviteFriends(activity: Activity, app: App?) {
    // The shared text is always this app's store URL, whatever app is given. app only picks the
    // target.
    val intent = Intent(Intent.ACTION_SEND).setType("text/plain")
        .putExtra(Intent.EXTRA_TEXT, App.THIS.storeUrl)
    // The target is fixed only when app has a package name and is installed. Otherwise the chooser
    // offers every app that handles plain text.
    if (app != null && app.packageName.isNotEmpty() && app.isInstalled(activity)) intent.setPackage(app.packageName)
    activity.startActivity(Intent.createChooser(intent, null))
}

fun buyCredit(activity: Activity?, requiredCredit: Int, reason: String) = activity.showCreditPacks(requiredCredit, reason)

fun offerCredits(activity: Activity?, requiredCredit: Int, reason: String) = activity.showCreditPacks(requiredCredit, reason)

/**
 * Asks with 0 required credit, while buyCredit passes the needed amount.
 */
fun promptCreditPurchase(activity: Activity?, reason: String, a: Boolean, b: Boolean, defaults: Int) =
    activity.showCreditPacks(0, reason)

fun promptUpgrade(activity: Context?, reason: String, a: Boolean, b: Boolean, defaults: Int) = activity.showUpgradeScreen(reason)

fun promptUnlock(activity: Context?, reason: String, a: Boolean, b: Boolean, defaults: Int) = activity.showUpgradeScreen(reason)

/** The credit balance is read again; [callback] gets it. */
fun updateCredit(context: Context?, callback: (Int?) -> Unit) = context.fetchCredit(callback)

fun loadCredit(context: Context?, callback: (Int?) -> Unit) = context.fetchCredit(callback)

fun registerForEvents(subscriber: Any) = subscriber.registerEventBus()

/** Shares the store link of [app] through any app the user picks. */
fun Activity.shareApp(app: App) =
    startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, app.storeUrl), null))

/** Invites friends to the app by email (its store link); [onSent] runs once the mail app opened. */
fun Activity.inviteByEmail(onSent: () -> Unit) {
    // A bare mailto: lets the user choose the recipients. The subject and body are this app's
    // label and store URL.
    val intent = Intent(Intent.ACTION_SENDTO, android.net.Uri.parse("mailto:"))
        .putExtra(Intent.EXTRA_SUBJECT, App.THIS.label)
        .putExtra(Intent.EXTRA_TEXT, App.THIS.storeUrl)
    try {
        startActivity(intent)
        // Runs only if startActivity did not throw. On ActivityNotFoundException a toast is shown
        // and onSent is skipped.
        onSent()
    } catch (e: android.content.ActivityNotFoundException) {
        com.dorderio.core.util.toast(this, com.dorderio.certificates.R.string.unsupported_operation)
    }
}
