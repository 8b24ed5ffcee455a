/*
 * Condition of EXPORT. Since it negates ShareCondition's team gate, at most one of EXPORT and
 * SHARE passes for a given project and account.
 */
package com.dorderio.app.widget

import com.dorderio.app.model.Project
import com.dorderio.app.utilities.anyIsBusinessOrLite
import org.json.JSONObject

/**
 * Team projects with business or lite accounts; the opposite of the team gate in ShareCondition.
 */
internal object ExportCondition : (Project, JSONObject?, Boolean) -> Boolean {
  override fun invoke(project: Project, restrictions: JSONObject?, insideEditor: Boolean): Boolean =
    project.isTeamShared && anyIsBusinessOrLite()
}
