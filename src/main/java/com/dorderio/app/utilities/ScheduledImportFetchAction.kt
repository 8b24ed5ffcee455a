/*
 * Decides on the UI thread how a ScheduledImport goes on: import an existing local file, download
 * the url as a Project, or fall back. Branches are tried in order, and each is gated on the dialog
 * state, so a closed dialog can stop the flow.
 */
package com.dorderio.app.utilities

import com.dorderio.app.model.Project
import com.dorderio.certificates.R
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.dynamic.PdfImporter
import app.util.ThemeUtils.formatString
import java.io.File

/**
 * An action on the activity for fetching a file.
 */
internal class ScheduledImportFetchAction(
    private val file: File?,
    private val scheduledImport: ScheduledImport,
    private val password: String?,
    private val url: String?,
    private val name: String
) : (ToolbarActivity) -> Unit {
    override fun invoke(activity: ToolbarActivity) {
        when {
            file?.exists() == true && activity.dismissDialog() -> {
                PdfImporter.importFile(activity, file, password)
                scheduledImport.pageCount = 0
                ScheduledImport.attemptImport(scheduledImport)
            }
            // The open dialog is reused for a fetching message, and ScheduledImportProjectCallback
            // continues once the download ends.
            url != null && activity.isDialogShowing() -> {
                activity.showProgressDialog(
                    formatString(R.string.fetching_file_s, name),
                    null,
                    true
                )

                PdfImporter.importProject(
                    activity,
                    Project.fromUrl(url, name),
                    ScheduledImportProjectCallback(scheduledImport)
                )
            }
            activity.dismissDialog() -> {
                // Reached with no usable file and no url download; it passes -2 instead of the 0
                // used after a local import.
                scheduledImport.pageCount = -2
                ScheduledImport.attemptImport(scheduledImport)
            }
        }
    }
}
