/*
 * Callback that, while the toolbar activity exists and is not finishing, cancels notifications for
 * the given status and then runs ExecuteOnProject for the project through
 * ConvertFiles.withProject.
 */
package com.dorderio.app.fragments

import com.dorderio.app.model.Project
import com.dorderio.app.network.PdfConvertService
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.util.getToolbarActivity
import app.model.UploadNotification

class ExecuteWhenRunning(private val toolbarActivity: ToolbarActivity, private val files: ConvertFiles, private val status: UploadNotification, private val convertAction: PdfConvertService.Action, private val project: Project) : () -> Unit {
    override fun invoke() {
        val activity = toolbarActivity.getToolbarActivity()
        // A finishing or missing activity makes the whole call a no-op.
        if (activity != null && !activity.isFinishing) {
            files.cancelNotifications(status)
            files.withProject(project, ExecuteOnProject(files, convertAction))
        }
    }
}
