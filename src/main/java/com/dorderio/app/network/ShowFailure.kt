/*
 * Builds the failure notification for a download as a function value that DownloadMonitorService
 * hands to the UI thread, where it is invoked with the service. invoke posts through
 * notifyFailureWithHint keyed by the download id, the same key that is hidden when the download
 * resumes. It adds an expanded text style and a cancel action that restarts the service with
 * CANCEL_DOWNLOAD_ID. When infiniteWaitError is set, a second action opens the issue-report
 * redirect tagged with the lower-cased reason.
 */
package com.dorderio.app.network

import android.app.PendingIntent
import android.content.Intent
import androidx.core.app.NotificationCompat
import com.dorderio.app.RedirectActivity
import com.dorderio.app.utilities.RedirectTarget
import com.dorderio.certificates.R
import com.dorderio.core.util.addActionRes
import com.dorderio.core.util.pendingServiceIntent
import com.dorderio.core.util.pendingIntentFlags
import com.dorderio.core.util.toLowerUs
import app.billing2.Defaults
import app.util.ThemeUtils
import java.util.UUID
import org.jetbrains.anko.intentFor

internal class ShowFailure(
    private val downloadId: Long,
    private val errorMessage: String,
    private val service: DownloadMonitorService,
    private val infiniteWaitError: Boolean,
    private val reason: String?
) : (DownloadMonitorService) -> Unit {

    override fun invoke(target: DownloadMonitorService) {
        target.notifyFailureWithHint(
            null,
            "$downloadId",
            errorMessage
        ) { notificationBuilder ->
            notificationBuilder.setStyle(NotificationCompat.BigTextStyle().setBigContentTitle(ThemeUtils.getString(R.string.download_paused)).bigText(errorMessage))

            // A random request code keeps each cancel PendingIntent distinct, so one
            // notification's intent doesn't replace another's extras.
            val cancelRequestCode = UUID.randomUUID().hashCode()
            val cancelIntent = Intent(target, target.javaClass)
                .putExtra("CANCEL_DOWNLOAD_ID", downloadId)
            notificationBuilder.addActionRes(R.drawable.ic_close_24dp, android.R.string.cancel, service.pendingServiceIntent(cancelRequestCode, cancelIntent, false))

            if (infiniteWaitError) {
                val text = ThemeUtils.formatString(R.string.contact_s, Defaults.supportEmail)
                // Also random for each notification; a null reason makes the item download_error.
                val requestCode = NotificationService.getId(UUID.randomUUID().toString())

                notificationBuilder.addAction(
                    R.drawable.ic_send_24dp,
                    text,
                    PendingIntent.getActivity(
                        target,
                        requestCode,
                        target.intentFor<RedirectActivity>(
                            "index" to RedirectTarget.REPORT_ISSUE.ordinal,
                            "item" to "download_${reason?.toLowerUs() ?: "error"}"
                        ),
                        pendingIntentFlags()
                    )
                )
            }
        }
    }
}
