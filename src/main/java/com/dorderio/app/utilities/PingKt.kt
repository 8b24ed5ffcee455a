/*
 * Checks whether a URL answers an HTTP HEAD request, either once or repeatedly while a link is
 * still being generated. Every request goes through openPingConnection, which swaps the S3 host
 * for a resolver read from preferences and sets timeouts. checkStaticLink stores each status it
 * reads in SharedCache under the URL, and pingUntilGenerated calls it every 2.5 s until success,
 * timeout or cancellation. The async entry points run that loop on a background task and return
 * the result on the main thread through Anko's uiThread. The inline variant reads the cached
 * status afterwards to decide whether to retry with longer timeouts.
 */
@file:JvmName("PingKt")

package com.dorderio.app.utilities

import android.content.Context
import android.os.SystemClock
import org.jetbrains.anko.AnkoAsyncContext as AsyncContext
import app.billing2.SharedCache
import com.dorderio.app.network.isNetworkFailureCode
import com.dorderio.app.network.mapIOExceptionToStatus
import com.dorderio.app.network.recordNetworkTimeout
import com.dorderio.certificates.R
import com.dorderio.core.util.doAsyncDefault
import http.closeConnection
import com.dorderio.core.util.Logger2
import org.jetbrains.anko.uiThread
import app.util.Prefs
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.TimeUnit
import kotlin.math.max

/**
 * Runs one ping on a background task and hands the connection and status code to completion on the
 * main thread. Completion returns true to keep the connection and take over closing it; on false,
 * the connection is closed in another background task rather than on the main thread.
 */
fun pingForExistingLink(
    url: String,
    caller: Any?,
    timeoutSeconds: Int = 45,
    action: String = "Ping",
    completion: (Any?, HttpURLConnection?, Int?) -> Boolean
) {
    caller.doAsyncDefault {
        val (connection, responseCode) = pingForExistingLinkSynchronously(timeoutSeconds, url, action)

        // The connection is closed here unless the completion reports that it took it over
        if (!uiThread {
                if (!completion(it, connection, responseCode))
                    it.doAsyncDefault {
                        if (connection != null)
                            closeConnection(connection)
                    }
            } && connection != null)
            // Anko's uiThread returns false when the caller has already been collected, so
            // completion never runs and the connection is closed here on the worker thread.
            closeConnection(connection)
    }
}

/**
 * Converts the timeout to milliseconds (45 becomes 45000) and returns a live connection only when
 * a status was read, which the caller must then close. When opening fails, the code comes from the
 * callback; when reading throws, the mapped IOException status replaces it and the connection is
 * closed and nulled.
 */
fun pingForExistingLinkSynchronously(timeoutSeconds: Int, url: String, action: String): Pair<HttpURLConnection?, Int?> {
    Logger2.info("pingForExistingLink ${url.toLoggableUrl()} START")

    var failureCode: Int? = null
    var connection = openPingConnection(url, TimeUnit.SECONDS.toMillis(timeoutSeconds.toLong())) { code ->
        failureCode = code
    }

    val responseCode = try {
        // Reading responseCode sends the request; when no connection could be opened, the status
        // stored by the callback is used instead, and that status may be null.
        connection?.responseCode ?: failureCode
    } catch (e: IOException) {
        val ioex = mapIOExceptionToStatus(e)
        if (ioex.isNetworkFailureCode())
            url.recordNetworkTimeout()

        Logger2.warn(e)
        connection?.let { closeConnection(it) }
        connection = null
        ioex
    }

    if (responseCode != 200)
        Logger2.info("$action failed for ${url.toLoggableUrl()}: $responseCode")

    return Pair(connection, responseCode)
}

/**
 * Starts the retry loop at cycle 1 with a 2.5 s interval, blocking the current thread. Returns
 * null when keepPinging cancels, and a null result skips the result log.
 */
fun <T> pingUntilGenerated(
    ac: AsyncContext<T>,
    url: String,
    timeoutSeconds: Int,
    keepPinging: ((T, String) -> Boolean)?
): Boolean? {
    Logger2.info("pingForLinkThatIsGenerating ${url.toLoggableUrl()} START")
    val success = pingStaticLinkWithRetries(ac, url, 1, 2.5f, System.currentTimeMillis(), timeoutSeconds, keepPinging)

    if (success != null)
        Logger2.info("pingForLinkThatIsGenerating ${url.toLoggableUrl()} ${if (success) "SUCCESS" else "FAILED"}")

    return success
}

/**
 * Sends one HEAD request with the default 45 s timeouts and returns true only for a 200 status. A
 * failed read removes the url's SharedCache entry, while a connection that could not be opened
 * leaves any earlier entry in place.
 */
fun checkStaticLink(
    url: String
): Boolean {
    val statusCode = openPingConnection(url, null, null)?.let { connection ->
        try {
            connection.responseCode.also { responseCode ->
                SharedCache.cache[url] = responseCode

                // For statuses 400 through 500 and for 503, the S3 request IDs are logged, but
                // only when the response carries x-amz-request-id.
                if (responseCode in 400..500 || responseCode == 503) {
                    val xAmzRequestId = connection.headerFields["x-amz-request-id"]
                    val xAmzId2 = connection.headerFields["x-amz-id-2"]

                    if (xAmzRequestId != null)
                        Logger2.info("S3 ping $responseCode, x-amz-request-id=$xAmzRequestId, x-amz-id-2=$xAmzId2")
                }

                closeConnection(connection)
            }
        } catch (e: IOException) {
            val ioex = mapIOExceptionToStatus(e)
            if (ioex.isNetworkFailureCode())
                url.recordNetworkTimeout()

            Logger2.warn(e)
            SharedCache.cache.remove(url)
            null
        } catch (e: Throwable) {
            Logger2.error(e)
            SharedCache.cache.remove(url)
            null
        }
    }

    return statusCode == 200
}

/**
 * Creates a HEAD connection without connecting, so timeouts apply once the status is read.
 * Failures return null and go to the callback: an IOException as its mapped status, any other
 * error as null.
 */
fun openPingConnection(url: String, timeoutMillis: Long?, callback: ((Int?) -> Unit)?): HttpURLConnection? {
    return try {
        val resolver = Prefs.getPreferences(null).getString("prefsKeyS3PingResolver", "s3.us-east-1.amazonaws.com")!!

        // The match is case-sensitive and replaces every occurrence; URLs without this host are
        // used unchanged.
        val replacementPingUrl = url.replace("s3.amazonaws.com", resolver, ignoreCase = false)
        (URL(replacementPingUrl).openConnection() as HttpURLConnection).also {
            it.requestMethod = "HEAD"
            // Connecting and reading the response each wait at most the given timeout, or 45 s
            // without one, so a stalled server cannot block the ping.
            it.connectTimeout = TimeUnit.SECONDS.toMillis(45).toInt()
            if (timeoutMillis != null)
                it.connectTimeout = timeoutMillis.toInt()
            it.readTimeout = it.connectTimeout
        }
    } catch (e: IOException) {
        val ioex = mapIOExceptionToStatus(e)
        if (ioex.isNetworkFailureCode())
            url.recordNetworkTimeout()

        Logger2.warn(e)
        callback?.invoke(ioex)
        null
    } catch (e: Throwable) {
        Logger2.error(e)
        callback?.invoke(null)
        null
    }
}

/**
 * Checks url once per cycle, sleeps intervalSeconds between cycles, and recurses with cycle + 1.
 * allowedIters is timeoutSeconds / intervalSeconds with a minimum of 1: for 45 s at 2.5 s it is
 * 18, so cycles 1 to 18 check and cycle 19 returns false. Returns null when keepPinging says stop,
 * and false when the caller behind ac's weak reference is gone.
 */
fun <T> pingStaticLinkWithRetries(
    ac: AsyncContext<T>,
    url: String,
    cycle: Int,
    intervalSeconds: Float,
    startMillis: Long,
    timeoutSeconds: Int,
    keepPinging: ((T, String) -> Boolean)?,
): Boolean? {
    val allowedIters = max(1f, timeoutSeconds / intervalSeconds)
    Logger2.debug("Ping static check cycle: $cycle, allowedIters: $allowedIters, url: $url seconds passed: ${(System.currentTimeMillis() - startMillis).toInt() / 1000}")

    return when {
        // keepPinging is asked before every check, so a stop request ends the loop before the next
        // request; a null keepPinging never stops it.
        keepPinging?.invoke(ac.weakRef.get() ?: return false, url) == false -> {
            Logger2.debug("Ping cycle cancelled")
            null
        }
        cycle > allowedIters -> {
            false
        }
        checkStaticLink(url) -> {
            true
        }
        else -> {
            // Sleeps on the calling thread, so this loop has to run off the main thread.
            SystemClock.sleep((intervalSeconds * 1000).toLong())
            pingStaticLinkWithRetries(ac, url, cycle + 1, intervalSeconds, startMillis, timeoutSeconds, keepPinging)
        }
    }
}

/**
 * Pings the given [url] until it becomes available. While the server keeps answering with an error, the
 * pinging is repeated with longer timeouts and [onConnectionTrouble] is told about it each time.
 */
inline fun <T : Context> pingForLinkThatIsGenerating(
    url: String,
    caller: T,
    timeoutSeconds: Int,
    noinline keepPinging: (T, String) -> Boolean,
    crossinline onConnectionTrouble: (context: T, messageRes: Int) -> Unit,
    crossinline completion: (T, success: Boolean, cancelled: Boolean) -> Unit
) =
    pingForLinkThatIsGeneratingAsync(url, caller, timeoutSeconds, keepPinging) { context, success ->
        val responseCode = SharedCache.cache[url]

        // A cached status after a failure means a check got an HTTP reply, so the pinging is
        // retried. With timeoutSeconds 45, the rounds wait up to 45, 45, 90 and 90 s, and each
        // later round first sends a stronger onConnectionTrouble message. Without a cached status,
        // the chain ends with completion(false, false).
        if (success)
            completion(context, success, true)
        else if (responseCode != null) {
            if (responseCode == 403)
                Logger2.report(Exception("S3 download ping still returned 403 after $timeoutSeconds seconds"))

            onConnectionTrouble(context, R.string.our_servers_are_busy_etc)

            pingForLinkThatIsGeneratingAsync(url, context, timeoutSeconds, keepPinging) { context, success ->
                if (success)
                    completion(context, success, true)
                else {
                    if (SharedCache.cache.containsKey(url)) {
                        onConnectionTrouble(context, R.string.our_servers_are_very_busy_etc)

                        pingForLinkThatIsGeneratingAsync(url, context, timeoutSeconds * 2, keepPinging) { context, success ->
                            if (success)
                                completion(context, success, true)
                            else if (SharedCache.cache.containsKey(url)) {
                                onConnectionTrouble(context, R.string.our_servers_are_extremely_busy_etc)

                                pingForLinkThatIsGeneratingAsync(url, context, timeoutSeconds * 2, keepPinging) { context, success ->
                                    val responseCode = SharedCache.cache[url]

                                    if (responseCode == 403)
                                        Logger2.report(Exception("MAJOR SERVER PROBLEM: S3 download ping still returned 403 after ${timeoutSeconds / 10} minutes for $url"))

                                    // The third argument is true when the link loaded or the
                                    // server still answered, and false when no status is cached.
                                    completion(context, success, success || responseCode != null)
                                }
                            } else
                                completion(context, false, false)
                        }
                    } else
                        completion(context, false, false)
                }
            }
        } else
            completion(context, false, false)
    }

/**
 * Runs pingUntilGenerated on a background task and passes its result to completion on the main
 * thread.
 */
fun <T> pingForLinkThatIsGeneratingAsync(
    url: String,
    caller: T,
    timeoutSeconds: Int,
    keepPinging: ((T, String) -> Boolean)?,
    completion: (T, success: Boolean) -> Unit
) =
    caller.doAsyncDefault {
        // A null result means keepPinging cancelled; the task then ends without calling
        // completion, so no escalation round follows either.
        val success = pingUntilGenerated(this, url, timeoutSeconds, keepPinging) ?: return@doAsyncDefault

        // uiThread skips completion if the caller has been collected in the meantime.
        uiThread {
            completion(it, success)
        }
    }

/**
 * Uses a 45 s timeout, which at 2.5 s per cycle allows 18 checks.
 */
fun <T> pingForLinkThatIsGeneratingWithDefaultTimeout(
    url: String,
    caller: T,
    keepPinging: ((T, String) -> Boolean)?,
    completion: (T, success: Boolean) -> Unit
) =
    pingForLinkThatIsGeneratingAsync(url, caller, 45, keepPinging, completion)

/**
 * Pings [url] until the link being generated answers, on the calling (background) thread; false
 * on timeout or once [keepPinging] says to stop.
 */
fun <T> AsyncContext<T>.pingForLinkThatIsGenerating(url: String, timeoutSeconds: Int, keepPinging: () -> Boolean): Boolean =
    pingUntilGenerated(this, url, timeoutSeconds) { _, _ -> keepPinging() } == true

/** Pings [url] in the background until the link being generated answers; [completion] runs on the main thread. */
fun <T> pingForLinkThatIsGenerating(url: String, caller: T, keepPinging: () -> Boolean, completion: (loaded: Boolean) -> Unit) =
    pingForLinkThatIsGeneratingWithDefaultTimeout(url, caller, { _, _ -> keepPinging() }) { _, success -> completion(success) }

/**
 * Pings this URL in the background until the link being generated answers, for as long as
 * [keepPinging] allows; [completion] runs on the main thread with whether it loaded.
 */
fun <T> String.pingForLinkThatIsGenerating(caller: T, keepPinging: (T, String) -> Boolean, completion: (loaded: Boolean) -> Unit) =
    pingForLinkThatIsGeneratingWithDefaultTimeout(this, caller, keepPinging) { _, success -> completion(success) }
