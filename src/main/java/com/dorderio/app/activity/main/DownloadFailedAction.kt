/*
 * Turns a failed save into a warning notification on the UI thread, then moves the download queue
 * on. Tapping the notification and pressing its contact button both open RedirectActivity at the
 * report-issue target, tagged with the format's download format. The failure is also reported
 * through FileNotificationService with the project id, the file name and the pending download.
 */
package com.dorderio.app.activity.main

import android.app.PendingIntent
import androidx.core.app.NotificationCompat
import com.dorderio.app.RedirectActivity
import com.dorderio.app.model.Project
import com.dorderio.app.network.FileNotificationService
import com.dorderio.app.network.Format
import com.dorderio.app.utilities.RedirectTarget
import com.dorderio.certificates.R
import com.dorderio.core.util.createNotificationChannel
import com.dorderio.core.util.pendingIntentFlags
import app.billing2.Defaults
import kotlin.jvm.internal.Ref
import com.dorderio.core.util.Logger2
import com.dorderio.core.util.FragmentArgs
import app.util.ThemeUtils

internal class DownloadFailedAction(
    private val notificationId: Int,
    private val nameWithExtension: Ref.ObjectRef<String>,
    private val project: Project,
    private val export: DesignEditorActivity.PendingDownload,
    private val editor: DesignEditorActivity,
    private val format: Format
) : (DesignEditorActivity) -> Unit {
    override fun invoke(a: DesignEditorActivity) {
        // Clearing the builder first means a later DownloadStartedNotification for this id finds
        // no builder and posts nothing.
        a.downloadNotificationBuilder = null
        Logger2.notificationManager(a).apply {
            a.createNotificationChannel("2.info", ThemeUtils.getString(R.string.system))
            val builder = NotificationCompat.Builder(a, "2.info")
                .setSmallIcon(android.R.drawable.stat_sys_warning)
                .setColor(ThemeUtils.getDefaultAccentColor(a))
                .setAutoCancel(true)
                .setOngoing(false)
                .setContentText(ThemeUtils.formatString(R.string.failed_to_download_s, nameWithExtension.element))

            // From Nougat on, the system shows the app name in the header, so the title is set
            // only on older versions.
            if (!ThemeUtils.isAndroidNougatOrLater())
                builder.setContentTitle(Defaults.appName())

            // Using notificationId as the request code keeps each notification's PendingIntent
            // distinct, because extras alone do not tell PendingIntents apart. A downloadFormat of
            // pdf gives item pdf_save_error.
            val redirectIntent = PendingIntent.getActivity(
                a,
                notificationId,
                FragmentArgs.createIntent(
                    a,
                    RedirectActivity::class.java,
                    "index" to RedirectTarget.REPORT_ISSUE.ordinal,
                    "item" to "${format.downloadFormat}_save_error"
                ),
                pendingIntentFlags()
            )

            builder.setContentIntent(redirectIntent)

            builder.addAction(
                R.drawable.ic_send_24dp,
                ThemeUtils.formatString(R.string.contact_s, Defaults.supportEmail()),
                redirectIntent
            )

            // This uses the same id as the progress notification, so it replaces that
            // notification.
            notify(notificationId, builder.build())
        }

        FileNotificationService.DownloadNotifications.postDownloadFailed(project.id.toString(), nameWithExtension.element, export.toString())

        // peek leaves the head in pendingDownloads, and startDownload runs only when the queue is
        // non-empty.
        a.pendingDownloads.peek()?.let(editor::startDownload)
    }
}
