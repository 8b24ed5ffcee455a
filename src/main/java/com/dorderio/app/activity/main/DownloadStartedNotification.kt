/*
 * Updates the progress notification with the final file name and a downloading heading, then
 * reposts it under notificationId. It posts nothing once the activity's builder has been cleared.
 */
package com.dorderio.app.activity.main

import com.dorderio.certificates.R
import com.dorderio.core.util.setNotificationHeading
import kotlin.jvm.internal.Ref
import com.dorderio.core.util.Logger2
import app.util.ThemeUtils

internal class DownloadStartedNotification(
    private val notificationId: Int,
    private val nameWithExtension: Ref.ObjectRef<String>
) : (DesignEditorActivity) -> Unit {
    override fun invoke(a: DesignEditorActivity) {
        a.downloadNotificationBuilder?.setContentText(nameWithExtension.element)?.setNotificationHeading(ThemeUtils.getString(R.string.downloading_file))
        Logger2.notificationManager(a).notify(notificationId, a.downloadNotificationBuilder?.build() ?: return)
    }
}
