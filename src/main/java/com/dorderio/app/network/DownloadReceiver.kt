/*
 * Handles download-manager completion broadcasts by looking up the finished download by id. On
 * success it routes the file to one of several outcomes. On failure it either schedules an
 * automatic retry or posts a failure notification with a manual retry action. Per-download state
 * lives in preferences: a share-after-download key points from the download id to a stored
 * OnDownload entry, and a PDF key maps a URL to the download id until the path replaces it.
 * Failures and cancellations also post an Event so other code can react.
 */
package com.dorderio.app.network

import app.billing2.Defaults
import app.resources.EnvironmentConfig

import android.app.DownloadManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.database.Cursor
import androidx.core.app.NotificationCompat
import com.dorderio.app.RedirectActivity
import com.dorderio.app.model.Event
import com.dorderio.app.model.FileAction
import com.dorderio.app.utilities.RedirectTarget
import com.dorderio.app.utilities.getUserPrefs
import com.dorderio.certificates.R
import com.dorderio.core.util.addActionRes
import com.dorderio.core.util.createNotificationChannel
import com.dorderio.core.util.fromJsonSafely
import com.dorderio.core.util.pendingServiceIntent
import com.dorderio.core.util.pendingIntentFlags
import com.dorderio.core.util.setNotificationHeading
import com.dorderio.core.util.toLowerUs
import com.google.gson.reflect.TypeToken
import com.dorderio.core.util.FragmentArgs
import com.dorderio.core.util.Logger2
import app.model.UploadNotification
import helpers.isOnline
import androidx.core.net.toUri
import app.util.Prefs
import app.util.ThemeUtils
import java.io.File

class DownloadReceiver : BroadcastReceiver() {

    companion object {
        /**
         * Held while a downloaded file picks a free name, so two downloads never write one file.
         */
        val lock = Any()
    }

    /**
     * Runs for each completion broadcast. A query failure is logged and ends handling, because
     * without a cursor there is no status to act on.
     */
    override fun onReceive(context: Context, intent: Intent) {
        var id: Long = -1
        var cursor: Cursor? = null

        try {
            id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)

            val manager = Logger2.getDownloadManager(context)
            val query = DownloadManager.Query()
            query.setFilterById(id)

            cursor = manager.query(query)
        } catch (e: Throwable) {
            Logger2.logThrowable(e)
            return
        }

        cursor.use {
            try {
                if (it?.moveToFirst() == true) {
                    val uri = it.getString(it.getColumnIndexOrThrow(DownloadManager.COLUMN_URI))
                    // A null or path-less local URI throws here and is caught, leaving path empty.
                    // An empty path later makes the name come from the URI's last segment and, on
                    // success, sends the download down the missing-path failure branch.
                    val path = try {
                        val localUri = it.getString(it.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI))
                        localUri.toUri().path!!
                    } catch (e: Throwable) {
                        ""
                    }

                    // Only successful and failed statuses are handled; a row with any other status
                    // gets no action.
                    when (it.getInt(it.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS))) {
                        DownloadManager.STATUS_SUCCESSFUL ->
                            onDownloadComplete(id, uri, path, context)
                        DownloadManager.STATUS_FAILED -> {
                            val (errorCode, reason) = DownloadMonitorService.ResultParser.failureReason(it)

                            Logger2.logWarning("Download failed: $id${if (!Logger2.isDebuggable(context)) " ($uri)" else ""} to $path, reason $reason")

                            // For example, a path of /sdcard/Download/report.pdf gives report.pdf,
                            // and an empty path with a URI ending in /a/report.pdf also gives
                            // report.pdf.
                            val name = if (path.isNotEmpty()) File(path).name else uri.substringAfterLast('/')
                            val (text, indefinite) = DownloadMonitorService.ResultParser.parseFailure(errorCode, name)
                            // The attempt count is read from preferences under a key built from
                            // this download's id.
                            val retryAttempt = Prefs.getInt(Prefs.getPreferences(null), "prefsKeyAutoRetryAttemptFor_$id")
                            // Derived from the download id, so the preparing notification below
                            // and any later failure notification for this download share one slot
                            // and replace each other.
                            val notificationId = NotificationService.NotificationIds.getId(id.toString())

                            // Client and service errors are retried a limited number of times
                            if ((errorCode != null && errorCode in 400..500 || errorCode == 503) && retryAttempt < 2) {
                                // Trace: errorCode 404 with retryAttempt 0 or 1 lands here, and
                                // 503 also qualifies. A 502, a null code or an attempt count of 2
                                // falls to the failure notification instead. The stored host
                                // replaces the matching host text in the URI before the retry is
                                // scheduled, and the value in the code is used when no preference
                                // is set.
                                val host = Prefs.getPreferences(null).getString("prefsKeyS3PingResolver", "s3.us-east-1.amazonaws.com")!!
                                val fbUri = uri.replace("s3.amazonaws.com", host)

                                DownloadMonitorWorker.Scheduler.schedule(context, id, fbUri, name, retryAttempt)

                                val manager = Logger2.getNotificationManager(context)
                                context.createNotificationChannel("2.info", ThemeUtils.getString(R.string.system))

                                val n = NotificationCompat.Builder(context, "2.info")
                                    .setSmallIcon(android.R.drawable.stat_sys_download)
                                    .setColor(ThemeUtils.getDefaultAccentColor(context))
                                    .setAutoCancel(true)
                                    .setOngoing(false)
                                    .setContentText(name)
                                    .setNotificationHeading(ThemeUtils.getString(R.string.preparing_file))
                                    .build()

                                manager.notify(notificationId, n)
                            } else {
                                // A report action is attached only when parseFailure marks the
                                // failure as not indefinite. Its item string is built from the
                                // reason passed through toLowerUs, or is download_error when the
                                // reason is null.
                                val onAction = if (!indefinite) {
                                    val target = RedirectTarget.REPORT_ISSUE
                                    val item = "download_${reason?.toLowerUs() ?: "error"}"
                                    val reportIntent = FragmentArgs.createIntent(
                                        context,
                                        RedirectActivity::class.java,
                                        arrayOf("index" to target.ordinal, "item" to item)
                                    )
                                    // The notification id doubles as the request code, so each
                                    // download keeps its own pending intent instead of overwriting
                                    // another's.
                                    PendingIntent.getActivity(context, notificationId, reportIntent, pendingIntentFlags())
                                } else {
                                    null
                                }

                                showFailureNotification(id, uri, name, text, context, onAction = onAction)
                            }
                        }
                    }
                } else {
                    // A missing row for the id is treated as a cancelled download.
                    val e = Exception("Download cancelled (cursor query failed): $id")
                    Logger2.logException(e)

                    val prefs = getUserPrefs()
                    // This is a two-step lookup: the per-download key holds an entry id, and that
                    // id names the key whose JSON holds the OnDownload. An empty object string
                    // counts as no entry.
                    val downloadInfoKey = "prefsKeyShareAfterDownload_${Prefs.getString(getUserPrefs(), "prefsKeyShareAfterDownload_$id")}"
                    val downloadInfo = try {
                        val json = prefs.getString(downloadInfoKey, null)?.takeIf { it != "{}" }
                        json?.fromJsonSafely(object : TypeToken<OnDownload>() {})
                    } catch (t: Throwable) {
                        Logger2.logThrowable(t)
                        null
                    }
                    // A stored print order picks the print failure command; anything else,
                    // including an unreadable entry, reports a plain file failure.
                    val failCmd = if (downloadInfo?.printOrder != null) "cmdPrintPdfDownloadFail" else "cmdFileDownloadFail"

                    Event(command = failCmd).post(0L)
                }
            } catch (e: Throwable) {
                Logger2.logThrowable(e)
            }
        }
    }

    /**
     * Picks one outcome per completed download, checked in this order: missing path, PDF
     * registration, share-after-download action, then plain display.
     */
    fun onDownloadComplete(id: Long, uri: String, path: String, context: Context) {
        Logger2.logDebug("Download completed: $id to $path")

        val prefs = getUserPrefs()

        if (path.isEmpty()) {
            Logger2.logWarning("DOWNLOAD MISSING FILE PATH")

            val displayName = uri.substringAfterLast('/')

            showFailureNotification(
                id,
                uri,
                displayName,
                ThemeUtils.formatString(R.string.failed_to_download_s, displayName) +
                        " ${ThemeUtils.getString(R.string.please_try_again_soon)}",
                context,
                prefs
            )
        } else if (prefs.getString("prefsKeyPdfFilePathForUrl_$uri", null) == "$id") {
            // This branch runs only when the URL's PDF key still holds this download's id as a
            // string. Once the file is registered, the key holds the path instead, so a repeated
            // broadcast for the same id no longer matches here.
            Logger2.logDebug("About to add $path to existing PDFs")

            val ids = Prefs.getJson(prefs, "prefsKeyPdfUrls", object : TypeToken<List<String>>() {}).toMutableList()

            // The URL is prepended only once, so the newest PDF sits first and a duplicate leaves
            // the list, the path maps and the status untouched.
            if (!ids.contains(uri)) {
                ids.add(0, uri)

                val notification = UploadNotification(
                    "cmdPdfConvertSuccess",
                    uri,
                    NotificationService.NotificationIds.getId(uri),
                    100,
                    false,
                    false,
                    ""
                )

                Logger2.logDebug("Added PDF, about to post $notification")

                // The list, both directions of the URL-to-path mapping and the convert status go
                // into one editor and are written by a single commit before the event is posted.
                val editor = Prefs.editValue(
                    Prefs.edit(prefs),
                    "prefsKeyPdfUrls",
                    ids,
                    object : TypeToken<List<String>>() {}
                )
                    .putString("prefsKeyPdfFilePathForUrl_$uri", path)
                    .putString("prefsKeyUrlForPath_$path", uri)

                Prefs.editValue(editor, "prefsKeyConvertStatus", notification, null).commit()

                Event("cmdPdfConvertSuccess", notification).post(0L)
            } else {
                Logger2.logDebug("Already added")
            }

            OnDownload.showDownloadedFile(context, id, uri, path)
        } else if (prefs.contains("prefsKeyShareAfterDownload_$id")) {
            val downloadInfoId = Prefs.getString(prefs, "prefsKeyShareAfterDownload_$id")
            // The pointer is removed before the entry is read, so the share action runs at most
            // once per download id. A missing or empty entry ends handling with nothing shown.
            Prefs.remove(prefs, "prefsKeyShareAfterDownload_$id")
            val key = "prefsKeyShareAfterDownload_$downloadInfoId"
            val downloadInfo = try {
                val json = prefs.getString(key, null)?.takeIf { it != "{}" }
                json?.fromJsonSafely(object : TypeToken<OnDownload>() {})
            } catch (t: Throwable) {
                Logger2.logThrowable(t)
                null
            } ?: return

            downloadInfo.execute(context, path, uri, downloadInfoId, prefs, idFile = id)
        } else {
            OnDownload.showDownloadedFile(context, id, uri, path)
        }
    }

    /**
     * Posts the failure notification, then reports the failure through an Event. prefs defaults to
     * the user preferences; onAction, when given, becomes both the tap target and a
     * contact-support button.
     */
    private fun showFailureNotification(
            id: Long,
            uri: String,
            name: String,
            text: String,
            context: Context,
            prefs: SharedPreferences = getUserPrefs(),
            onAction: PendingIntent? = null
    ) {
        val notificationId = NotificationService.NotificationIds.getId(id.toString())
        val m = Logger2.getNotificationManager(context)
        context.createNotificationChannel("2.info", ThemeUtils.getString(R.string.system))

        val n = NotificationCompat.Builder(context, "2.info")
                .setSmallIcon(android.R.drawable.stat_sys_warning)
                .setColor(ThemeUtils.getDefaultAccentColor(context))
                .setAutoCancel(true)
                .setOngoing(false)
                .setContentText(ThemeUtils.formatString(R.string.failed_to_download_s, name))
                .setContentIntent(onAction)

        // When offline, the connection message becomes the heading; otherwise the app name is set
        // as the title, but only before Nougat.
        if (!context.isOnline)
            n.setNotificationHeading(ThemeUtils.getString(R.string.please_check_your_connection))
        else if (!ThemeUtils.isAndroidNougatOrLater())
            n.setContentTitle(Defaults.appName)

        // This manual retry intent carries no attempt count, unlike the one the worker builds.
        val retryIntent = FragmentArgs.createIntent(
            context,
            DownloadMonitorService::class.java,
            arrayOf(
                DownloadManager.EXTRA_DOWNLOAD_ID to id,
                "item" to uri,
                "text" to name
            )
        )
        val retryAction = context.pendingServiceIntent(notificationId, retryIntent, false)

        n.addActionRes(R.drawable.ic_refresh_24dp, R.string.retry, retryAction)

        if (onAction != null) {
            n.setContentIntent(onAction)
            n.addAction(R.drawable.ic_send_24dp, ThemeUtils.formatString(R.string.contact_s, Defaults.supportEmail), onAction)
        }

        m.notify(notificationId, n.build())

        // Uses the same two-step lookup as onReceive, but only while this download still has a
        // share pointer; without one, a plain file failure is reported.
        val downloadInfo = if (prefs.contains("prefsKeyShareAfterDownload_$id")) {
            val downloadInfoKey = "prefsKeyShareAfterDownload_${Prefs.getString(prefs, "prefsKeyShareAfterDownload_$id")}"
            try {
                val json = prefs.getString(downloadInfoKey, null)?.takeIf { it != "{}" }
                json?.fromJsonSafely(object : TypeToken<OnDownload>() {})
            } catch (t: Throwable) {
                Logger2.logThrowable(t)
                null
            }
        } else {
            null
        }
        val failCmd = if (downloadInfo?.printOrder != null) "cmdPrintPdfDownloadFail" else "cmdFileDownloadFail"
        // The payload carries the failure text and a retry action whichever command is chosen.
        val notification = UploadNotification("cmdFileDownloadFail", uri, 0, 100, false, false, text, FileAction.RETRY)

        Event(failCmd, uri, notification = notification).post(0L)
    }
}
