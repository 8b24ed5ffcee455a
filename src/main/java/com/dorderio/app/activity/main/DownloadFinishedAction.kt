/*
 * Completes a successful save on the UI thread. It drops the progress notification, registers
 * files in the public downloads folder with the system DownloadManager, and posts a
 * cmdFileDownloaded event. Then, depending on the share target, it routes a video into the
 * add-to-video flow or opens a share intent for the file. It ends by handing the head of
 * pendingDownloads, if any, to startDownload.
 */
package com.dorderio.app.activity.main

import android.content.Intent
import androidx.core.content.FileProvider
import com.dorderio.app.model.Event
import com.dorderio.app.model.FileAction
import com.dorderio.app.model.Project
import com.dorderio.app.utilities.App
import com.dorderio.app.utilities.RedirectTarget
import com.dorderio.app.utilities.canAddToVideo
import com.dorderio.app.utilities.mimeTypeOrDefault
import com.dorderio.app.utilities.shareIntent
import com.dorderio.certificates.R
import com.dorderio.core.util.toJson
import app.billing2.Defaults
import app.listeners3.StringListTokenWildcard
import app.model.UploadNotification as ProgressNotification
import com.dorderio.core.util.Logger2
import app.util.ThemeUtils
import java.io.File
import kotlin.jvm.internal.Ref

internal class DownloadFinishedAction(
    private val notificationId: Int,
    private val namePrefix: String,
    private val file: File,
    private val sharing: Boolean,
    private val nameWithExtension: Ref.ObjectRef<String>,
    private val shareToPackage: String?,
    private val mimeType: String,
    private val extension: String,
    private val project: Project,
    private val editor: DesignEditorActivity
) : (DesignEditorActivity) -> Unit {
    override fun invoke(a: DesignEditorActivity) {
        a.downloadNotificationBuilder = null
        // The progress notification uses this download's notificationId, so cancelling it removes
        // the in-progress entry.
        Logger2.notificationManager(a).cancel(notificationId)

        // Only files saved to the public downloads folder are registered with the download manager
        if (namePrefix.isEmpty()) {
            // A failure here is logged and swallowed, so the event, sharing and queue steps below
            // still run.
            try {
                Logger2.downloadManager(a).addCompletedDownload(
                    file.name,
                    ThemeUtils.formatString(
                        R.string.s_download,
                        Defaults.appName()
                    ),
                    true,
                    mimeType,
                    file.path,
                    file.length(),
                    true
                )
            } catch (e: Throwable) {
                Logger2.logException(e, 6)
            }
        }

        // When sharing, the message reads processing plus the name on a second line, with no file
        // action. Otherwise it reads download complete and offers FileAction.OPEN.
        Event(
            "cmdFileDownloaded",
            ProgressNotification(
                "cmdFileDownloaded",
                file.path,
                0,
                100,
                false,
                !sharing,
                (
                        if (sharing) R.string.processing
                        else R.string.download_complete
                        ).let { ThemeUtils.getString(it) } + "\n${nameWithExtension.element}",
                if (sharing) null else FileAction.OPEN,
                toJson(StringListTokenWildcard(), listOf(file.path))
            )
        ).post(0L)

        // Sharing to this app's own package means SaveDataUrlTask wrote to the public downloads
        // folder, not a temp copy.
        if (shareToPackage == App.THIS.packageName && mimeType.startsWith("video") && canAddToVideo) {
            RedirectTarget.ADD_TO_VIDEO.redirect(a, RedirectTarget.VideoRedirect(file.path, extension))
        } else if (sharing) {
            // getUriForFile resolves the file only through a FileProvider registered under this
            // authority.
            val authority = a.packageName + ".fileprovider"
            val uri = FileProvider.getUriForFile(a, authority, file)
            // sharing is true only when shareToPackage is non-null, so the grant always names a
            // target package.
            a.grantUriPermission(shareToPackage, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)

            val share = project.shareIntent(listOf(uri), shareToPackage, extension.mimeTypeOrDefault)
            share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            a.startActivity(share)
        }

        a.pendingDownloads.peek()?.let(editor::startDownload)
    }
}
