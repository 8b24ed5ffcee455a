/*
 * Receives the project loaded for editing or duplicating a scheduled post and decides whether to
 * open SchedulePostActivity. Progress is hidden first. A non-null project is pushed to the
 * activity's updateProject, and a null one shows an error. If some page of the project still has
 * the post's design id, the editor opens. Otherwise a toast says the design no longer exists, and
 * the editor still opens for a plain edit but not for a duplicate.
 */
package com.dorderio.app.fragments

import android.view.View
import com.dorderio.app.activity.main.SchedulePostActivity
import com.dorderio.app.model.Project
import com.dorderio.app.model.updateProject
import com.dorderio.app.utilities.showError
import com.dorderio.certificates.R
import com.dorderio.core.util.showFragmentToastRes
import org.jetbrains.anko.startActivity
import com.dorderio.core.util.toJsonString
import java.util.Date
import app.model.ScheduledPost

internal class ScheduleEditCallback(private val schedule: Schedule, private val post: ScheduledPost, private val date: Date, private val duplicate: Boolean) : (Project?) -> Unit {
    override fun invoke(project: Project?) {
        schedule.showProgress(View.GONE)

        if (project != null)
            schedule.activity.updateProject(project)

        if (project == null) {
            showError(schedule.activity)
        } else if (project.pages.any { it.designId == post.designId }) {
            // Extras are keyed argProject, item, DATE and DUPLICATING, with the project and post
            // sent as JSON strings.
            schedule.startActivity<SchedulePostActivity>(
                "argProject" to project.toJsonString(),
                "item" to post.toJsonString(),
                "DATE" to date,
                "DUPLICATING" to duplicate
            )
        } else {
            showFragmentToastRes(schedule, R.string.this_design_does_not_exist_anymore)

            if (!duplicate) {
                schedule.startActivity<SchedulePostActivity>(
                    "argProject" to project.toJsonString(),
                    "item" to post.toJsonString(),
                    "DATE" to date,
                    "DUPLICATING" to duplicate
                )
            }
        }
    }
}
