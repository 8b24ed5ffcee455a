/*
 * Continues a url import once its Project arrives: the Project's page count is stored and
 * attemptImport runs again, while a null Project shows a missing-file toast. Nothing happens
 * unless the activity is alive and dismissDialog returns true.
 */
package com.dorderio.app.utilities

import com.dorderio.app.model.Project
import com.dorderio.certificates.R
import com.dorderio.core.util.showToastRes

/**
 * A callback for a [Project] from its remote URL.
 */
internal class ScheduledImportProjectCallback(private val scheduledImport: ScheduledImport) : (Project?) -> Unit {
    override fun invoke(project: Project?) {
        val activity = scheduledImport.activityRef.get()
        if (activity?.dismissDialog() != true)
            return

        if (project != null) {
            scheduledImport.pageCount = project.pageCount
            ScheduledImport.attemptImport(scheduledImport)
        } else {
            scheduledImport.activityRef.get()?.showToastRes(R.string.the_selected_file_seems_to_be_missing)
        }
    }
}
