/*
 * Runs once a RecyclerView is laid out: clears the notification tied to the url, then passes the
 * project and an ExecuteOnProject callback with the same action to ConvertFiles.withProject. The
 * RecyclerView argument itself is not read.
 */
package com.dorderio.app.fragments

import androidx.recyclerview.widget.RecyclerView
import com.dorderio.app.model.Project
import com.dorderio.app.network.NotificationService
import com.dorderio.app.network.PdfConvertService
import com.dorderio.core.util.startServiceSafely
import org.jetbrains.anko.intentFor
import com.dorderio.core.util.notificationManager

class ExecuteOnLaidOut(private val files: ConvertFiles, private val url: String, private val action: PdfConvertService.Action, private val project: Project) : (RecyclerView) -> Unit {
    override fun invoke(rv: RecyclerView) {
        val activity = files.activity

        // With no attached activity the notification step is skipped, but the project step at the
        // end still runs.
        if (activity != null) {
            // The id derived from the url is the key looked up in servicesToKillByNotificationId.
            val id = NotificationService.getId(url)
            val name = PdfConvertService::class.java.name

            // Without a live service the notification is cancelled directly, otherwise the service is asked to do it
            if (!NotificationService.runningServices.contains(name) && NotificationService.servicesToKillByNotificationId[id] != name)
                activity.notificationManager.cancel(id)
            else
                activity.startServiceSafely(
                    activity.intentFor<PdfConvertService>(
                        "NotificationService:Internal:CANCEL_NOTIFICATION" to id
                    )
                )
        }

        files.withProject(project, ExecuteOnProject(files, action))
    }
}
