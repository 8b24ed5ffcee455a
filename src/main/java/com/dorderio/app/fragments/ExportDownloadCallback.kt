/*
 * Sets the download step to 8 on every call before anything else, then passes a non-null project
 * to the activity's updateProject; null only changes the step.
 */
package com.dorderio.app.fragments

import com.dorderio.app.model.Project
import com.dorderio.app.model.updateProject

internal class ExportDownloadCallback(private val exportOptions: ExportOptions) : Function1<Project?, Unit> {
    override fun invoke(project: Project?) {
        exportOptions.setDownloadStep(8)

        if (project != null) {
            exportOptions.activity.updateProject(project)
        }
    }
}
