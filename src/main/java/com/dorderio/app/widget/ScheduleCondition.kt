/*
 * Condition of SCHEDULE. Example: a team project of a business account fails whatever
 * isPublishable() returns, because the team gate is false and && short-circuits.
 */
package com.dorderio.app.widget

import com.dorderio.app.model.Project
import com.dorderio.app.utilities.anyIsBusinessOrLite
import org.json.JSONObject

/**
 * Same team and account gate as sharing, but requires the project to be publishable instead.
 */
internal object ScheduleCondition : (Project, JSONObject?, Boolean) -> Boolean {
  override fun invoke(project: Project, restrictions: JSONObject?, insideEditor: Boolean): Boolean =
    (!project.isTeamShared || !anyIsBusinessOrLite()) && project.isPublishable()
}
