/*
 * Runs on the UI thread after a PDF export and either shares the produced file or records it as a
 * finished download. It only acts when dismissDialog on the passed activity returns true. When
 * share is set and a file exists, it grants read access on a FileProvider URI and starts the
 * project's share intent. Otherwise it registers the file with the download manager and posts a
 * cmdFileDownloaded event carrying an UploadNotification. A null file shows the export error on
 * exportActivity, whether or not share was set.
 */
package com.dorderio.app.utilities

import android.content.Intent
import androidx.core.content.FileProvider
import com.dorderio.app.model.Event
import com.dorderio.app.model.FileAction
import com.dorderio.app.model.Project
import com.dorderio.app.network.Format
import com.dorderio.certificates.R
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.util.toJson
import helpers.downloadManager
import com.dorderio.core.util.logThrowable
import app.model.UploadNotification
import app.util.ThemeUtils
import java.io.File

internal class ExportRawPdfAction(
    private val share: Boolean,
    private val packageName: String?,
    private val project: Project,
    val pdfWithOptions: File?,
    private val exportActivity: ToolbarActivity
) : (ToolbarActivity) -> Unit {

    override fun invoke(activity: ToolbarActivity) {
        // When dismissDialog returns false the export result is dropped, so nothing is shared or
        // notified.
        if (activity.dismissDialog()) {
            if (share && pdfWithOptions != null) {
                val fileUri = FileProvider.getUriForFile(activity, "${activity.packageName}.fileprovider", pdfWithOptions)
                // Read permission is granted only to the named target package; with a null
                // packageName no explicit grant is made here.
                packageName?.let { activity.grantUriPermission(it, fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION) }
                activity.startActivity(project.shareIntent(listOf(fileUri), packageName, Format.PDF.mimeType))
            } else {
                pdfWithOptions?.let { pdf ->
                    val downloadUrl = Project.fromPdfPath(pdf.path).url

                    // A failure to register with the download manager is only logged and does not
                    // stop the notification below.
                    try {
                        exportActivity.downloadManager.addCompletedDownload(pdf.name, ThemeUtils.getString(R.string.export), true, Format.PDF.mimeType,
                            pdf.path, pdf.length(), true)
                    } catch (ex: Throwable) {
                        logThrowable(ex)
                    }

                    val notificationText = "${ThemeUtils.getString(R.string.finished)}\n${pdf.name}"
                    val fileAction = FileAction.OPEN
                    // The path is wrapped in a one-element list and serialized to JSON as the
                    // argument for the OPEN action.
                    val arg0 = listOf(pdf.path).toJson()
                    val notification = UploadNotification("cmdFileDownloaded", downloadUrl, 0, 100, false, true, notificationText,
                        fileAction, arg0, null)
                    Event("cmdFileDownloaded", notification).post(0L)
                } ?: exportActivity.showExportError()
            }
        }
    }
}
