/*
 * Watches one Android DownloadManager download per start request, polling it on a background
 * thread and turning status changes into notifications. processIntent may first replace an earlier
 * download with a newly enqueued one. In that case it moves the stored retry count, the share
 * target and the URL-to-id entry over to the new id. It then calls pollDownload every three
 * seconds until that returns false. pollDownload compares the download's current status with the
 * one kept in lastStatuses, and for paused downloads it may ping the URL and the servers before
 * posting a ShowFailure on the UI thread. lastStartId is recorded before the base class handles
 * the intent, and processIntent copies it at entry for its final stopSelf.
 */
package com.dorderio.app.network

import android.app.DownloadManager
import android.app.Service
import android.content.Intent
import android.database.Cursor
import android.os.Build
import android.util.LongSparseArray
import com.dorderio.app.utilities.enqueueDownload
import com.dorderio.app.utilities.getPrefs
import com.dorderio.app.utilities.openPingConnection
import com.dorderio.app.utilities.pingServers
import com.dorderio.certificates.R
import com.dorderio.core.util.doAsync
import helpers.downloadManager
import logging.e
import common.isAppForeground
import com.dorderio.core.util.logError

import common.logNetworkError
import util.report
import logging.w
import app.util.Prefs
import app.util.ThemeUtils
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import kotlin.math.ceil
import app.search.AppUtils
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

/**
 * Each start request leads to one monitoring job or cancellation, and each path ends with stopSelf
 * for that request's start id.
 */
class DownloadMonitorService : FileDownloadService(0) {

    companion object {
        const val defaultFlags = 0

        /**
         * Performs one poll of a download and returns whether the caller should poll again. It
         * acts only when the status differs from the last one stored for this id: pending and
         * running keep polling, and paused checks the pause reason. Any other status, such as
         * successful or failed, leaves the result false so the loop ends. An unchanged status
         * simply keeps polling. If the service behind the weak reference is gone, the cursor is
         * null and the result is false.
         */
        fun pollDownload(
            service: DownloadMonitorService,
            asyncContext: AnkoAsyncContext<DownloadMonitorService>,
            downloadId: Long
        ) : Boolean {
            // Starts false, so a missing row, a released service or an unhandled status stops the
            // polling loop.
            var continuePolling = false
            // Goes through the weak reference; if the service has been released, the query is
            // skipped and the cursor is null.
            val cursor = asyncContext.weakRef.get()
                ?.downloadManager
                ?.query(DownloadManager.Query().apply { setFilterById(downloadId) })

            // The finally block closes the cursor on every path, including exceptions thrown by
            // getColumnIndexOrThrow.
            try {
                e("Download monitor poll for $downloadId")

                // moveToFirst is false when DownloadManager has no row for this id, for example
                // after it was removed, which ends polling.
                if (cursor != null && cursor.moveToFirst()) {
                    val url = cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_URI))
                    val path = try {
                        AppUtils.parseUri(cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI))).path ?: ""
                    } catch (t: Throwable) {
                        ""
                    }
                    val name = if (path.isNotEmpty()) File(path).name else url.substringAfterLast('/')
                    val currentStatus = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS))

                    // Read again through the weak reference; if the service is gone by now, no
                    // status is recorded and the result stays false.
                    val lastStatuses = asyncContext.weakRef.get()?.lastStatuses
                    val lastStatus = lastStatuses?.get(downloadId)

                    if (lastStatuses != null) {
                        // Only react when the status changed since the previous poll
                        if (lastStatus == null || currentStatus != lastStatus) {
                            // The new status is stored after this block whichever branch runs,
                            // including statuses with no case here.
                            when (currentStatus) {
                                DownloadManager.STATUS_PENDING -> {
                                    continuePolling = true

                                    w("Download pending: $downloadId")
                                }
                                DownloadManager.STATUS_RUNNING -> {
                                    continuePolling = true

                                    w("Download running: $downloadId to $path")

                                    // A move from paused back to running removes the failure
                                    // notification posted while paused, which is keyed by the
                                    // download id as a string.
                                    if (lastStatus == DownloadManager.STATUS_PAUSED) {
                                        asyncContext.uiThread {
                                            it.hideNotification("$downloadId", false)
                                        }
                                    }
                                }
                                DownloadManager.STATUS_PAUSED -> {
                                    // The reason is null when the column can't be read as an int;
                                    // see failureReason for how the string is then chosen.
                                    val (reason, reasonString) = ResultParser.failureReason(cursor)

                                    // The URL is added to the log line only when the app is not in
                                    // the foreground.
                                    w(
                                        "Download paused: $downloadId${if (asyncContext.weakRef.get()?.isAppForeground == true) "" else " ($url)"}" +
                                        " to $path, reason $reasonString"
                                    )

                                    // Only the retry-wait pause triggers a reachability check;
                                    // every other pause reason goes straight to notifyFailure and
                                    // keeps polling.
                                    if (reason == DownloadManager.PAUSED_WAITING_TO_RETRY) {
                                        val connection = openPingConnection(url, null, null)

                                        // Check whether the download URL itself is reachable
                                        val pingSucceeded = if (connection != null) {
                                            val pingResponseCode = try {
                                                val responseCode = connection.responseCode

                                                // The error stream, or the input stream for a
                                                // non-200 code, is read only to log the server's
                                                // response body.
                                                val stream: InputStream? = connection.errorStream
                                                    ?: if (responseCode != HttpURLConnection.HTTP_OK) connection.inputStream else null

                                                if (stream != null)
                                                    w("Failed to ping download after $reasonString with $responseCode: ${AppUtils.readStream(stream, true)}")

                                                if (responseCode == HttpURLConnection.HTTP_OK)
                                                    w("Successfully pinged download after $reasonString")

                                                AppUtils.closeConnectionStreams(connection)

                                                responseCode
                                            } catch (t: IOException) {
                                                logNetworkError(Exception("Failed to ping download after $reasonString", t))
                                                // The IOException is mapped to a status code, and
                                                // the ping counts as successful only if that code
                                                // equals 200.
                                                mapIOExceptionToStatus(t)
                                            } catch (t: Throwable) {
                                                logError(Exception("Failed to ping download after $reasonString", t))
                                                // Any other throwable yields null, which never
                                                // equals 200, so the ping counts as failed.
                                                null
                                            }

                                            pingResponseCode == HttpURLConnection.HTTP_OK
                                        } else {
                                            false
                                        }

                                        if (!pingSucceeded) {
                                            // A true result from pingServers(true) is treated as a
                                            // bad connection; a released service gives null, which
                                            // counts as false.
                                            val badConnection = asyncContext.weakRef.get()?.pingServers(true) == true

                                            if (badConnection) {
                                                // Polling ends, and ShowFailure gets
                                                // infiniteWaitError true, which adds the
                                                // contact-support action to the notification.
                                                continuePolling = false

                                                // The message joins the failed-to-download line and
                                                // the try-later/contact-support line with a newline.
                                                asyncContext.uiThread(
                                                    ShowFailure(
                                                        downloadId,
                                                        "${
                                                            ThemeUtils.formatString(
                                                                R.string.failed_to_download_s,
                                                                name
                                                            )
                                                        }\n${
                                                            ThemeUtils.formatString(
                                                                R.string.please_try_again_later_or_contact_support_at_s,
                                                                ThemeUtils.getString(R.string.support_at_app_com)
                                                            )
                                                        }",
                                                        service,
                                                        true,
                                                        reasonString
                                                    )
                                                )
                                            } else {
                                                // The servers answered, so the pause is reported
                                                // with the normal message and polling goes on to
                                                // catch the next status change.
                                                notifyFailure(
                                                    reason,
                                                    name,
                                                    asyncContext,
                                                    downloadId,
                                                    service,
                                                    reasonString
                                                )
                                                continuePolling = true

                                            }
                                        } else {
                                            // The URL itself answered 200 while DownloadManager
                                            // still waits to retry, so the user is told and
                                            // polling continues.
                                            notifyFailure(
                                                reason,
                                                name,
                                                asyncContext,
                                                downloadId,
                                                service,
                                                reasonString
                                            )
                                            continuePolling = true

                                        }
                                    } else {
                                        notifyFailure(
                                            reason,
                                            name,
                                            asyncContext,
                                            downloadId,
                                            service,
                                            reasonString
                                        )
                                        continuePolling = true

                                    }
                                }
                            }

                            // Storing the status after handling it means each transition is acted
                            // on once; e.g. polls seeing paused, paused, running give one failure
                            // notice and then one hide.
                            lastStatuses.put(downloadId, currentStatus)
                        } else {
                            // The status is the same as last time, so there is nothing to react
                            // to; keep waiting.
                            continuePolling = true

                        }
                    }
                }
            } finally {
                cursor?.close()
            }

            return continuePolling
        }

        /**
         * Chooses between the network-reasons and unknown-reason messages by pause reason and
         * posts a ShowFailure on the UI thread with infiniteWaitError false, so no contact action
         * is added. Retry wait, waiting for network and queued for Wi-Fi count as network reasons;
         * null or any other reason picks the unknown-reason text. Device model, file name and
         * manufacturer fill the format arguments in that order.
         */
        fun notifyFailure(
            reason: Int?,
            filenameWithExtension: String,
            asyncContext: AnkoAsyncContext<DownloadMonitorService>,
            downloadId: Long,
            service: DownloadMonitorService,
            reasonString: String?
        ) {
            val isNetworkConnectionError = reason in listOf(
                DownloadManager.PAUSED_WAITING_TO_RETRY,
                DownloadManager.PAUSED_WAITING_FOR_NETWORK,
                DownloadManager.PAUSED_QUEUED_FOR_WIFI
            )

            val msg = ThemeUtils.formatString(
                if (isNetworkConnectionError)
                    R.string.your_s1_has_interrupted_your_requested_s2_download_for_network_reasons
                else
                    R.string.your_s1_has_interrupted_your_requested_s2_download_for_an_unknown_reason_please_wait_or_contact_s3,
                Build.MODEL,
                filenameWithExtension,
                Build.MANUFACTURER
            )

            asyncContext.uiThread(ShowFailure(downloadId, msg, service, false, reasonString))
        }
    }

    /**
     * Turns DownloadManager reason codes into user-facing messages and readable names;
     * pollDownload uses failureReason.
     */
    object ResultParser {
        /**
         * The message for a failed download and whether its cause is a passing one (the network
         * or the server's data), for which reporting an issue would not help.
         */
        fun parseFailure(reason: Int?, filenameWithExtension: String): Pair<String, Boolean> {
            // Three DownloadManager error codes, or any reason from 400 to 599 read as an HTTP
            // status, count as network errors; e.g. 404 gives true and null gives false.
            val isNetworkError = reason in listOf(
                DownloadManager.ERROR_HTTP_DATA_ERROR,
                DownloadManager.ERROR_CANNOT_RESUME,
                DownloadManager.ERROR_TOO_MANY_REDIRECTS
            ) || reason != null && reason in 400..599

            val text = ThemeUtils.formatString(
                if (isNetworkError)
                    R.string.your_s1_has_interrupted_your_requested_s2_download_for_network_reasons
                else
                    R.string.your_s1_has_interrupted_your_requested_s2_download_for_an_unknown_reason_please_wait_or_contact_s3,
                Build.MODEL,
                filenameWithExtension,
                Build.MANUFACTURER
            )

            return text to isNetworkError
        }

        /**
         * Reads the reason column as an int and names it. If the int read fails, the reason is
         * null and the name is taken from the column's string value instead, or null if that fails
         * too. Any code without a named case, such as an HTTP status like 503, is rendered as its
         * digits.
         */
        fun failureReason(cursor: Cursor): Pair<Int?, String?> {
            val reason = try {
                cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_REASON))
            } catch (t: Throwable) {
                null
            }

            val reasonString = when (reason) {
                DownloadManager.ERROR_CANNOT_RESUME -> "ERROR_CANNOT_RESUME"
                DownloadManager.ERROR_DEVICE_NOT_FOUND -> "ERROR_DEVICE_NOT_FOUND"
                DownloadManager.ERROR_FILE_ALREADY_EXISTS -> "ERROR_FILE_ALREADY_EXISTS"
                DownloadManager.ERROR_FILE_ERROR -> "ERROR_FILE_ERROR"
                DownloadManager.ERROR_HTTP_DATA_ERROR -> "ERROR_HTTP_DATA_ERROR"
                DownloadManager.ERROR_INSUFFICIENT_SPACE -> "ERROR_INSUFFICIENT_SPACE"
                DownloadManager.ERROR_TOO_MANY_REDIRECTS -> "ERROR_TOO_MANY_REDIRECTS"
                DownloadManager.ERROR_UNHANDLED_HTTP_CODE -> "ERROR_UNHANDLED_HTTP_CODE"
                DownloadManager.ERROR_UNKNOWN -> "ERROR_UNKNOWN"
                DownloadManager.PAUSED_QUEUED_FOR_WIFI -> "PAUSED_QUEUED_FOR_WIFI"
                DownloadManager.PAUSED_UNKNOWN -> "PAUSED_UNKNOWN"
                DownloadManager.PAUSED_WAITING_FOR_NETWORK -> "PAUSED_WAITING_FOR_NETWORK"
                DownloadManager.PAUSED_WAITING_TO_RETRY-> "PAUSED_WAITING_TO_RETRY"
                null -> try {
                    cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_REASON))
                } catch (t: Throwable) {
                    logError(t)
                    null
                }
                else -> reason.toString()
            }

            return reason to reasonString
        }

        /**
         * Builds the message for a failed download and says whether to offer a retry after freeing
         * space. Protocol errors ask the user to contact support, and so does any other reason
         * from 300 to 599. Storage errors name a required size in MB. Everything else, including a
         * null reason, combines the unknown-reason text with a try-later line.
         */
        fun buildFailureMessage(reason: Int?, filenameWithExtension: String, cursor: Cursor): Pair<String, Boolean> {
            var offerRetryWithMoreDisk = false

            val msg = when (reason) {
                DownloadManager.ERROR_CANNOT_RESUME,
                DownloadManager.ERROR_HTTP_DATA_ERROR,
                DownloadManager.ERROR_TOO_MANY_REDIRECTS,
                DownloadManager.ERROR_UNHANDLED_HTTP_CODE -> ThemeUtils.formatString(
                    R.string.something_went_wrong_please_contact_s,
                    ThemeUtils.getString(R.string.support_at_app_com)
                )
                DownloadManager.ERROR_DEVICE_NOT_FOUND,
                DownloadManager.ERROR_INSUFFICIENT_SPACE,
                DownloadManager.ERROR_FILE_ERROR -> {
                    offerRetryWithMoreDisk = true

                    // Fallback of 100 MB, used when the total size can't be read.
                    var sizeInMb = 100

                    // Required free space: download size in MB plus a 32 MB margin
                    try {
                        // E.g. 52,428,801 bytes is just over 50 MiB, ceil gives 51, and adding 32
                        // gives 83; a total size of -1 gives ceil of a tiny negative, which is 0,
                        // so 32.
                        sizeInMb =
                            ceil(cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)) / 1024.0 / 1024.0).toInt() + 32
                    } catch (t: Throwable) {
                        logError(t)
                    }

                    ThemeUtils.formatString(
                        R.string.your_s1_has_interrupted_your_requested_s2_download_for_an_unknown_reason_please_ensure_d4_mb_or_contact_s3,
                        Build.MODEL,
                        filenameWithExtension,
                        Build.MANUFACTURER,
                        sizeInMb
                    )
                }
                else -> if (reason != null && reason in 300 until 600) {
                    // Reasons from 300 to 599 that have no case above are treated as HTTP
                    // statuses.
                    ThemeUtils.formatString(
                        R.string.something_went_wrong_please_contact_s,
                        ThemeUtils.getString(R.string.support_at_app_com)
                    )
                } else {
                    ThemeUtils.formatString(
                        R.string.your_s1_has_interrupted_your_requested_s2_download_for_an_unknown_reason,
                        Build.MODEL,
                        filenameWithExtension
                    ) + " " + ThemeUtils.formatString(
                        R.string.please_try_again_later_or_contact_support_at_s,
                        ThemeUtils.getString(R.string.support_at_app_com)
                    )
                }
            }

            return msg to offerRetryWithMoreDisk
        }
    }

    /**
     * Last seen status for each download id, written by pollDownload after each change; a missing
     * entry makes the first poll always act on the current status.
     */
    val lastStatuses = LongSparseArray<Int>()

    /**
     * Start id from the most recent onStartCommand; it stays -1 until the first call.
     */
    var lastStartId: Int = -1

    override fun shouldRestartOnKill() = false

    /**
     * Handles one start request. With an item URL, it enqueues a fresh download and monitors the
     * new id, first removing the original unless this is an auto-retry. Without a URL, it monitors
     * the id from EXTRA_DOWNLOAD_ID. A CANCEL_DOWNLOAD_ID is checked before monitoring: that
     * download is removed and the request stops.
     */
    override fun processIntent(intent: Intent) {
        // Copied at entry because lastStartId changes with each later start command, and stopSelf
        // must target this request.
        val startId = lastStartId
        val url = intent.getStringExtra("item")
        val filenameWithExtension = intent.getStringExtra("text") ?: url?.substringAfterLast('/')
        val autoRetryAttempt = intent.getIntExtra("AUTO_RETRY_ATTEMPT", 0)
        // -1 means no original download was given.
        val originalDownloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L)

        val downloadId = if (url != null) {
            if (originalDownloadId > -1L)
                hideNotification("$originalDownloadId", false)

            // On an auto-retry, meaning an attempt above 0, the original entry is kept and only
            // its notification is hidden. Otherwise the original is removed and the cancel event,
            // if any, is posted.
            if (originalDownloadId > -1L && autoRetryAttempt == 0) {
                downloadManager.remove(originalDownloadId)

                cancelEvent?.let {
                    postNotification(it, null, true)
                }
            }

            // The id returned here replaces the original for everything below; a null result leads
            // to the failure branch at the end.
            enqueueDownload(url, filenameWithExtension ?: url.substringAfterLast('/'), true)
        } else {
            originalDownloadId
        }

        val cancelDownloadId = intent.getLongExtra("CANCEL_DOWNLOAD_ID", -1L)

        // A cancel request skips monitoring altogether and ends this start request.
        if (cancelDownloadId > -1L) {
            downloadManager.remove(cancelDownloadId)
            hideNotification("$cancelDownloadId", false)
            cancelEvent?.let {
                postNotification(it, null, true)
            }
            stopSelf(startId)
        } else if (downloadId != null) {
            // Polling runs on a background thread; the anko context's weak reference lets
            // pollDownload reach the service and post work to the UI thread.
            doAsync {
                w("Download monitor poll start for $downloadId")

                try {
                    // A new download replaced the original one, so move its stored state over
                    if (downloadId != originalDownloadId) {
                        // commit writes synchronously, and this code runs on the background
                        // thread.
                        val editor = Prefs.editDefault()
                        editor.remove("prefsKeyAutoRetryAttemptFor_$originalDownloadId")
                        editor.putInt("prefsKeyAutoRetryAttemptFor_$downloadId", autoRetryAttempt)
                        editor.commit()

                        val prefs = getPrefs()

                        // Only a non-empty stored value is moved to the new id's key.
                        Prefs.getString(prefs, "prefsKeyShareAfterDownload_$originalDownloadId").let {
                            if (it.isNotEmpty()) {
                                val shareEditor = Prefs.edit(prefs)
                                shareEditor.remove("prefsKeyShareAfterDownload_$originalDownloadId")
                                shareEditor.putString(
                                    "prefsKeyShareAfterDownload_$downloadId",
                                    it
                                )
                                shareEditor.commit()
                            }
                        }

                        if (url != null) {
                            // The URL entry is repointed to the new id only if it still holds the
                            // original id. The same applies when the entry for the URL, with the
                            // configured resolver host swapped for the fixed host, holds it.
                            val downloadIdForUrl = Prefs.getString(
                                prefs,
                                "prefsKeyPdfFilePathForUrl_$url"
                            )

                            if (downloadIdForUrl == originalDownloadId.toString()
                                || Prefs.getString(
                                    prefs,
                                    "prefsKeyPdfFilePathForUrl_${url.replace(
                                        Prefs.getPreferences(null).getString(
                                            "prefsKeyS3PingResolver",
                                            "s3.us-east-1.amazonaws.com"
                                        )!!, "s3.amazonaws.com", false
                                    )}"
                                ) == originalDownloadId.toString()
                            ) {
                                Prefs.putString(
                                    prefs,
                                    "prefsKeyPdfFilePathForUrl_$url",
                                    downloadId.toString()
                                )
                            }
                        }
                    }

                    // Waits one second before the first poll, then three seconds between polls for
                    // as long as pollDownload returns true.
                    Thread.sleep(1_000)

                    while (pollDownload(this@DownloadMonitorService, this, downloadId)) {
                        Thread.sleep(3_000)
                    }
                } catch (t: Throwable) {
                    // Any throwable ends polling and is reported, and the log line and stopSelf
                    // below still run.
                    report(t, 6)
                }

                w("Download monitor poll stop for $downloadId")

                stopSelf(startId)
            }
        } else if (url != null) {
            // Reached when enqueueDownload gave no id; filenameWithExtension can't be null here,
            // because url is non-null and supplies the fallback name.
            notifyFailureWithHint(
                intent,
                url,
                ThemeUtils.formatString(R.string.failed_to_download_s, filenameWithExtension!!)
            )

            stopSelf(startId)
        } else {
            // Neither a URL nor a download id was given, so there is nothing to monitor.
            stopSelf(startId)
        }
    }

    /**
     * Records the start id before the base class handles the intent, so processIntent can read it.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        lastStartId = startId

        super.onStartCommand(intent, flags, startId)

        // Overrides whatever super returned. If the process is killed, the system does not
        // restart the service or redeliver this intent.
        return Service.START_NOT_STICKY
    }
}
