/*
 * Sends a cancel-all request to each of two conversion services, but only to a service that the
 * notification bookkeeping lists as running or as owning some notification.
 */
package com.dorderio.app.fragments

import android.app.Activity
import com.dorderio.app.network.ConvertToPdfService
import com.dorderio.app.network.NotificationService
import com.dorderio.app.network.PdfConvertService
import com.dorderio.core.util.startServiceSafely
import org.jetbrains.anko.intentFor

class CancelAllAction : (Activity) -> Unit {
    override fun invoke(activity: Activity) {
        val pdfConvertName = PdfConvertService::class.java.name
        // Both the running set and the values of the notification-to-service map are checked, so a
        // service still owning a notification id is told to cancel even when it is not in the
        // running set.
        if (NotificationService.runningServices.contains(pdfConvertName) || NotificationService.servicesToKillByNotificationId.values.any { it == pdfConvertName })
            activity.startServiceSafely(
                activity.intentFor<PdfConvertService>(
                    "NotificationService:Internal:CANCEL_ALL" to true
                )
            )

        val convertToPdfName = ConvertToPdfService::class.java.name
        if (NotificationService.runningServices.contains(convertToPdfName) || NotificationService.servicesToKillByNotificationId.values.any { it == convertToPdfName })
            activity.startServiceSafely(
                activity.intentFor<ConvertToPdfService>(
                    "NotificationService:Internal:CANCEL_ALL" to true
                )
            )
    }
}
