/*
 * Background worker that, when ThemeUtils.screenHeightCache is below 1, posts a tappable
 * notification opening AppReopenActivity with REDIRECT_TO_FREE_VERSION set, and logs an analytics
 * event either way. Notification errors are logged, and the work always reports success.
 */
package com.dorderio.app.utilities

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.dorderio.app.activity.AppReopenActivity
import com.dorderio.certificates.R
import com.dorderio.core.util.createNotificationChannel
import helpers.IntentFactory
import com.dorderio.core.util.Logger2
import app.billing2.AnalyticsLogger
import app.util.ThemeUtils

class FreeVersionNotificationWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {

    companion object {
        /**
         * The companion object's identity hash, so it stays fixed only for the process; it serves
         * as both notification id and PendingIntent request code.
         */
        val notificationId = hashCode()
    }

    override fun doWork(): Result {
        val context = applicationContext
        val paywallFetchFailed = ThemeUtils.screenHeightCache < 1

        if (paywallFetchFailed) {
            try {
                Logger2.notificationManager(context).apply {
                    val notificationId = FreeVersionNotificationWorker.notificationId

                    // The channel must exist before notifying on it from Android 8 onward.
                    context.createNotificationChannel("5.priority", ThemeUtils.getString(R.string.marketing))

                    val builder = NotificationCompat.Builder(context, "5.priority")
                        .setSmallIcon(R.drawable.ic_stat_onesignal_default)
                        .setColor(ThemeUtils.getDefaultAccentColor(context))
                        .setContentTitle(ThemeUtils.getString(R.string.no_need_to_pay))
                        .setContentText(ThemeUtils.getString(R.string.tap_to_use_free_version_without_subscribing))

                    val intent = IntentFactory.createIntent(
                        context, AppReopenActivity::class.java,
                        "REDIRECT_TO_FREE_VERSION" to true
                    ).apply {
                        // Needed because the activity is launched outside any existing activity
                        // task.
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }

                    // FLAG_IMMUTABLE is used only above API 30; for example API 31 gets it, while
                    // API 30 and below pass 0.
                    val pending = PendingIntent.getActivity(context, notificationId, intent,
                        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.R)
                            PendingIntent.FLAG_IMMUTABLE
                        else
                            0
                    )

                    notify(
                        notificationId,
                        builder.setContentIntent(pending)
                            .setAutoCancel(true)
                            .build()
                    )

                    AnalyticsLogger.logEventSimple("Showed free version offer", true, true)
                }
            } catch (e: Throwable) {
                // Swallowed, so the work still returns success and is not retried.
                Logger2.log(e, 6)
            }
        } else {
            AnalyticsLogger.logEventSimple("Redirected to free version", true, true)
        }

        return Result.success()
    }
}
