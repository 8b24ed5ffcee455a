/*
 * Condition of SPLIT. Example: a team-shared project with pageCount 2 passes, one with pageCount 1
 * fails, and any project that is not team-shared fails.
 */
package com.dorderio.app.widget

import com.dorderio.app.model.Project
import org.json.JSONObject

/**
 * Team projects with at least two pages; a single page project fails.
 */
internal object SplitCondition : (Project, JSONObject?, Boolean) -> Boolean {
  override fun invoke(project: Project, restrictions: JSONObject?, insideEditor: Boolean): Boolean =
    project.isTeamShared && project.pageCount > 1
}
