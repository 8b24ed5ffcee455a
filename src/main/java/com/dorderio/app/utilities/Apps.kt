@file:JvmName("UtilsKt")
@file:JvmMultifileClass

package com.dorderio.app.utilities

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.dorderio.app.activity.main.MainActivity
import com.dorderio.core.util.logThrowable

/*
 * Opening other apps: the store page of an app, a sibling app at a deep link, and sharing a design
 * to a social app.
 */

/** Opens the store page of [packageName], in the store app when there is one, else on the web. */
fun openAppInStore(activity: Activity, packageName: String) {
    try {
        // Throws ActivityNotFoundException when no store app can take the link; the web page is
        // opened instead.
        activity.openAppInStore(packageName)
    } catch (e: ActivityNotFoundException) {
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
    }
}

/**
 * Opens the sibling app [packageName] at "<scheme>://app/<path>", or its store page when it is not
 * installed. [viaSubActivity] keeps the app in this task (back returns here); otherwise it opens in
 * its own task.
 */
@JvmName("openMicroAppIn")
fun openMicroApp(activity: Activity, packageName: String, scheme: String, path: String, viaSubActivity: Boolean) {
    // Without the app, or without a scheme to address it, the store page is the only target.
    if (!App.isPackageInstalled(activity, packageName) || scheme.isEmpty()) {
        openAppInStore(activity, packageName)
        return
    }
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("$scheme://app/${path.removePrefix("/")}")).setPackage(packageName)
    if (!viaSubActivity)
        // Without this flag the sibling app's screen joins this task, and back returns here.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    try {
        activity.startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        // The app is installed but has nothing for this link, so its store page is opened instead.
        logThrowable(e, 5)
        openAppInStore(activity, packageName)
    }
}

/** Opens the store page of [packageName], this app's by default. */
fun Activity.openPlayStore(packageName: String = App.THIS.packageName) = openAppInStore(this, packageName)

/**
 * Alias of openAppInStore.
 */
fun Activity.openAppStore(packageName: String) = openAppInStore(this, packageName)

/** Opens [app] at [path], or its store page when it is not installed. */
fun Activity.openInApp(app: App, path: String, viaSubActivity: Boolean = false) = openDeepLink(app, path, viaSubActivity)

/**
 * Same as openInApp, with viaSubActivity given explicitly.
 */
fun Activity.openInAppOrStore(app: App, path: String, viaSubActivity: Boolean) = openDeepLink(app, path, viaSubActivity)

/** Starts [app] at [path], or at its start screen without one; its store page when it is missing. */
fun Activity.launchApp(app: App, path: String? = null, viaSubActivity: Boolean = false) {
    if (path != null) {
        openDeepLink(app, path, viaSubActivity)
        return
    }
    // Returns null when the package is missing or has no launcher screen; both cases go to the
    // store.
    val launch = packageManager.getLaunchIntentForPackage(app.packageName)
    if (launch != null)
        // The launched app gets its own task rather than stacking on this one.
        startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    else
        openAppInStore(this, app.packageName)
}

/** Starts the Wattpad covers app [packageName], or its store page when it is missing. */
fun Activity.openWattpadApp(packageName: String) {
    val launch = packageManager.getLaunchIntentForPackage(packageName)
    if (launch != null)
        startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    else
        openAppInStore(this, packageName)
}

/** Shares the design at [url] to [app] (see [shareTo]). */
fun Context.shareToApp(app: App, url: String, tempFileName: String, text: String) = shareTo(app, url, tempFileName, text)

/**
 * Alias of shareToApp.
 */
fun Context.openPackageShare(app: App, url: String, tempFileName: String, text: String) = shareTo(app, url, tempFileName, text)

/** Starts the app again from its main screen, e.g. after the session was lost. */
fun Activity.reloadApp() {
    // CLEAR_TASK needs NEW_TASK to take effect. Together they drop every activity of this task
    // before MainActivity starts.
    startActivity(
        Intent(this, MainActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
    )
    // This activity is finished as well, in case the flags left it in place.
    finish()
}

// Rating the app

/** Opens this app's store page, where the user can rate it. */
fun Activity.openRatingPage() = openPlayStore()

/** After a five-star answer the user is sent to the store page to rate the app there. */
fun Activity.addPiracySite() = openRatingPage()

/** The rating prompt was answered: it stays away for the rest of the day. */
fun onRatingHandled() {
    // Only the day of the year (1–366) is stored, so the same day a year later gives the same
    // number.
    userPrefs.edit().putInt("prefsKeySeenRatingDate", java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_YEAR)).apply()
    sendEvent("_rating.handled")
}

/** The user rated the app highly. */
fun onPositiveRating() = sendEvent("_rating.positive")
