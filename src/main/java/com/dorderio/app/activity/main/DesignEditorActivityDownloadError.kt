/*
 * Handles a failed download from the editor's pendingDownloads queue. The failed entry is polled
 * from the head. Its string form gives the notification id and is also used as url and request id
 * for FileNotificationService. A dismissible warning on channel "2.info" names the file and links
 * to the report-issue redirect. The next queued download is then started.
 */
package com.dorderio.app.activity.main

import android.app.PendingIntent
import androidx.core.app.NotificationCompat
import com.dorderio.app.utilities.appName
import com.dorderio.app.utilities.productName
import com.dorderio.app.RedirectActivity
import com.dorderio.app.network.FileNotificationService
import com.dorderio.app.network.NotificationService
import com.dorderio.app.utilities.RedirectTarget
import com.dorderio.certificates.R
import com.dorderio.core.util.createNotificationChannel
import com.dorderio.core.util.pendingIntentFlags
import helpers.createIntent
import com.dorderio.core.util.logError
import com.dorderio.core.util.notificationManager
import org.json.JSONArray
import org.json.JSONObject
import app.util.ThemeUtils.getDefaultAccentColor
import resources.getString
import app.util.ThemeUtils.getString
import app.util.ThemeUtils.formatString

import app.util.ThemeUtils.isAndroidNougatOrLater
/**
 * Download-failure listener. It drops the progress builder, logs the error, and reports the
 * failure for the download at the head of the queue.
 */
internal class DesignEditorActivityDownloadError(private val activity: DesignEditorActivity) : (JSONObject?, JSONArray?, String?) -> Unit {
    override fun invoke(error: JSONObject?, @Suppress("NAME_SHADOWING") ignore2: JSONArray?, message: String?) {
        // With the builder cleared, later progress events for this download find no builder and
        // post nothing.
        activity.downloadNotificationBuilder = null
        // The error JSON is preferred, and the message string is used when it is null.
        logError(Exception(error?.toString() ?: message))

        // Polling removes the failed download. With an empty queue there is nothing to report, so
        // it returns.
        val download = activity.pendingDownloads.poll() ?: return

        // Without a project, nothing is posted and the next queued download is not started.
        activity.project?.let { project ->
            val id = NotificationService.getId("$download")
            // For example, a project titled "Flyer" with downloadFormat "pdf" gives "Flyer.pdf".
            val fileName = "${project.title}.${download.format.downloadFormat}"

            val notificationManager = activity.notificationManager
            // The channel is created before the builder uses it. This is required for
            // notifications on newer Android versions.
            activity.createNotificationChannel("2.info", getString(R.string.system))
            // The id comes from the same getId call that the progress listener uses. Notifying
            // under it replaces the progress notification for this download.
            val downloadNotificationBuilder = NotificationCompat.Builder(activity, "2.info").apply {
                setSmallIcon(android.R.drawable.stat_sys_warning)
                setColor(getDefaultAccentColor(activity))
                setAutoCancel(true)
                setOngoing(false)
                setContentText(formatString(R.string.failed_to_download_s, fileName))

                // The product name is set as the title only before Nougat.
                if (!isAndroidNougatOrLater())
                    setContentTitle(productName)
            }
            // The tap and the contact action both open the report-issue redirect. The item is
            // tagged with the file extension, e.g. "pdf_save_error".
            val pi = PendingIntent.getActivity(activity, id, createIntent(activity, RedirectActivity::class.java, arrayOf(
                    "index" to RedirectTarget.REPORT_ISSUE.ordinal,
                    "item" to "${download.format.downloadFormat}_save_error"
            )), pendingIntentFlags())

            // The same PendingIntent serves tap and action. Its request code is the per-download
            // id, so intents for different downloads stay distinct.
            downloadNotificationBuilder.apply {
                setContentIntent(pi)
                addAction(R.drawable.ic_send_24dp, formatString(R.string.contact_s, appName()), pi)
            }

            notificationManager.notify(id, downloadNotificationBuilder.build())

            FileNotificationService.DownloadNotifications.postDownloadFailed(
                url = "$download",
                name = fileName,
                requestId = "$download"
            )

            // Peek leaves the next download queued while it is started.
            activity.pendingDownloads.peek()?.let {
                // The failed item is already polled, so peek returns the next one. It stays at the
                // head while it runs, where the progress and error listeners look for it.
                activity.startDownload(it)
            }
        }
    }
}
