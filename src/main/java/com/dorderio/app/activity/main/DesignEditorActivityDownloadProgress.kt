/*
 * Updates the download notification with progress for the item at the head of pendingDownloads,
 * under the id derived from that item's string form. Once the error listener clears
 * downloadNotificationBuilder, both the update and the notify are skipped.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.network.NotificationService
import com.dorderio.core.util.notificationManager
import kotlin.math.roundToInt
import org.json.JSONArray
import org.json.JSONObject

/**
 * Download-progress listener that updates the notification for the download at the head of the
 * queue.
 */
internal class DesignEditorActivityDownloadProgress(private val activity: DesignEditorActivity) : (JSONObject?, JSONArray?, String?) -> Unit {
    override fun invoke(jsonDoubleObject: JSONObject?, @Suppress("NAME_SHADOWING") ignore2: JSONArray?, @Suppress("NAME_SHADOWING") ignore3: String?) {
        // Progress is a fraction. A null payload or a missing key counts as 0.0.
        val progress = jsonDoubleObject?.optDouble("progress", 0.0) ?: 0.0
        // An empty queue returns before the progress value is checked.
        val download = activity.pendingDownloads.peek() ?: return

        // Written as a negation so that NaN, zero and negative values are all skipped.
        if (!(progress > 0.0))
            return

        NotificationService.getId("$download").let { id ->
            activity.downloadNotificationBuilder?.setProgress(100, (progress * 100).roundToInt(), false)
            val notificationManager = activity.notificationManager
            activity.downloadNotificationBuilder?.build()?.let { notification ->
                notificationManager.notify(id, notification)
            }
        }
    }
}
