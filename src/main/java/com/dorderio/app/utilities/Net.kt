@file:JvmName("UtilsKt")
@file:JvmMultifileClass

package com.dorderio.app.utilities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import app.search.AppUtils
import com.dorderio.app.model.Project
import com.dorderio.dynamic.loadProject
import com.google.firebase.messaging.RemoteMessage
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/*
 * Reachability checks and the size folders of media URLs.
 */

/** True when the device has no network. */
fun noConnection(context: Context?): Boolean = !AppUtils.isOnline(context)

fun hasNoConnection(context: Context?): Boolean = noConnection(context)

/** Whether [url] answers 200 now; runs on the calling thread. */
fun ping(url: String): Boolean = checkStaticLink(url)

/** Runs [onAvailable] on the UI thread once [url] answers, while [caller] is still there. */
fun <T> ping(url: String, caller: T, onAvailable: () -> Unit) =
    pingForLinkThatIsGeneratingWithDefaultTimeout(url, caller, null) { _, success -> if (success) onAvailable() }

/**
 * Like [ping] for a file that the server is still making: [onSlow] runs when it is not there on
 * the first try, and [onAvailable] once it is (within [timeoutSeconds]).
 */
fun <T> pingWithTimeout(url: String, caller: T, timeoutSeconds: Int, onSlow: () -> Unit, onAvailable: () -> Unit) {
    // The ping blocks, so it runs off the UI thread and only its result is passed to the UI
    // thread.
    caller.doAsync {
        val ready = ping(url)
        uiThread {
            if (ready) onAvailable()
            else {
                onSlow()
                // The first miss runs onSlow on the UI thread before polling starts. Polling then
                // continues with the caller as its owner and the given timeout.
                pingForLinkThatIsGeneratingAsync(url, it, timeoutSeconds, null) { _, success -> if (success) onAvailable() }
            }
        }
    }
}

/**
 * Pings [url] every [intervalSeconds] until it answers or 45 s have passed since [startMillis];
 * runs on the calling (background) thread. [cycle] is the number of the first attempt.
 */
fun pingWithRetries(url: String, cycle: Int, intervalSeconds: Float, startMillis: Long): Boolean? {
    var attempt = cycle
    while (true) {
        if (ping(url)) return true
        // This is checked only after a failed ping, so a link that answers on the last try still
        // counts. Polling stops once 45 s have passed since startMillis or the attempt number
        // exceeds 100, whichever comes first.
        if (System.currentTimeMillis() - startMillis > 45_000L || attempt > 100) return false
        // The interval is in seconds and may be fractional: 1.5 gives 1500 ms. Fractions of a
        // millisecond are dropped.
        SystemClock.sleep((intervalSeconds * 1000).toLong())
        attempt++
    }
}

/** The ping addresses from the config: outside the app's servers, and the app's own. */
private val externalPingUrl: String get() = prefs(null).getString("prefsKeyExternalPingUrl", null) ?: "https://www.google.com/"
/**
 * Both addresses are read again on every ping, so a changed config or API URL applies to the next
 * check. The default is the API base URL plus "status".
 */
private val internalPingUrl: String get() = prefs(null).getString("prefsKeyInternalPingUrl", null) ?: "${app.resources.EnvironmentConfig.getApiUrl()}status"

/**
 * Checks both ping addresses on the calling thread and records a timeout for each that fails;
 * true when the connection is bad (either fails).
 */
fun Context.pingServers(recordTimeouts: Boolean): Boolean {
    // Both pings run one after the other on the calling thread, so the wait is their sum. This
    // must not run on the main thread, where Android forbids network calls.
    val external = ping(externalPingUrl)
    val internal = ping(internalPingUrl)
    if (recordTimeouts) {
        val now = System.currentTimeMillis()
        // Both keys go through one editor and one apply. An address that answers keeps its earlier
        // timeout; nothing here clears it.
        prefs(null).edit().apply {
            if (!external) putLong("prefsKeyLastExternalTimeout", now)
            if (!internal) putLong("prefsKeyLastInternalTimeout", now)
        }.apply()
    }
    // The result is inverted: true means a problem.
    return !external || !internal
}

private fun Context.pingAsync(url: String, result: (Boolean) -> Unit) {
    doAsync {
        val ok = ping(url)
        uiThread { result(ok) }
    }
}

/** Whether the app's own servers answer. */
fun Context.pingInternal(result: (Boolean) -> Unit) = pingAsync(internalPingUrl, result)

/** Whether the internet answers at all. */
fun Context.pingExternal(result: (Boolean) -> Unit) = pingAsync(externalPingUrl, result)

/** Whether the device is online and the internet answers. */
fun checkConnection(activity: Activity?, callback: (Boolean) -> Unit) {
    // A missing activity counts as offline. The external ping is skipped when the device already
    // reports no network.
    if (activity == null || noConnection(activity)) callback(false)
    else activity.pingExternal(callback)
}

/** Opens a link in the app that handles it. */
fun openUrl(context: Context?, url: String) {
    // Without a context, nothing opens.
    if (context != null) AppUtils.openUrl(context, url, emptyArray())
}

/**
 * On the JVM, this extension and openUrl(Context?, String) would both become a static
 * openUrl(Context, String) in UtilsKt, hence the different name.
 */
@JvmName("openUrlOf")
fun Context.openUrl(url: String) = openUrl(this, url)

/** The same image in another size folder ("/thumb/", "/mobile/", "/tab/", "/web/"). */
fun String.withSizeFolder(folder: String): String = replaceImageFolder(folder)

/**
 * This and every alias below resolve to replaceImageFolder, so all of them give the same URL.
 */
fun replaceUrlSegment(url: String, folder: String): String = url.replaceImageFolder(folder)

/**
 * Same clash as openUrl: with replaceUrlSegment(String, String), both would compile to one static
 * method.
 */
@JvmName("replaceUrlSegmentOf")
fun String.replaceUrlSegment(folder: String): String = replaceImageFolder(folder)

fun String.toThumbUrl(folder: String): String = replaceImageFolder(folder)

fun String.toMobileUrl(folder: String): String = replaceImageFolder(folder)

fun String.toLargerUrl(folder: String): String = replaceImageFolder(folder)

fun String.urlForPlatform(folder: String): String = replaceImageFolder(folder)

fun String.removeTabSegment(folder: String): String = replaceImageFolder(folder)

fun changeVersion(url: String, folder: String): String = url.replaceImageFolder(folder)

/** The same design preview at another width ("/344/", "/877/", "/1754/"). */
fun String.replacePathSegment(size: String): String = replaceSizeSegment(size)

/** The YouTube video id of a youtube.com or youtu.be link. */
fun youTubeIdFromUrl(url: String): String? = url.getYoutubeVideoId()

@get:JvmName("youtubeVideoIdOf")
val String.youtubeVideoId: String? get() = getYoutubeVideoId()

/** A string extra of a notification's extras. */
fun Bundle.getExtra(key: String): String? = get(key)?.toString()

/** The large picture of a push message (Pinpoint's and OneSignal's keys). */
fun RemoteMessage.getBigPictureUrl(): String? =
    data["pinpoint.notification.imageUrl"] ?: data["bicon"] ?: notification?.imageUrl?.toString()

/** A file conversion finished ("addon" push): its data URL (source and targets) is handled as from the activity feed. */
fun Context.startFileConversion(url: String) = handleConversion(url)

/** Fetches the project with its pages; null when it could not be loaded. */
fun fetchProject(context: Context?, projectId: Any?, callback: (Project?) -> Unit) {
    // A missing context or id answers null at once, on the calling thread, without a request.
    if (context == null || projectId == null) callback(null)
    // A PDF's id is its link or path: its pages are read from the file on the device
    else if (AppUtils.isHttpUrl(projectId.toString()) || projectId.toString().startsWith("/")) loadProject(context, Project.fromUrl(projectId.toString()), callback)
    else fetchProjectWithId(context, projectId.toString(), callback)
}
