/*
 * Condition of SHARE. Its team gate is the exact negation of ExportCondition, so a team project of
 * a business or lite account fails here and passes EXPORT instead. TeamUpCondition checks the same
 * function_share_file key.
 */
package com.dorderio.app.widget

import com.dorderio.app.model.Project
import com.dorderio.app.utilities.anyIsBusinessOrLite
import com.dorderio.app.utilities.isFunctionEnabled
import org.json.JSONObject

/**
 * Team projects pass only when the account is neither business nor lite; the share feature is
 * always required.
 */
internal object ShareCondition : (Project, JSONObject?, Boolean) -> Boolean {
  override fun invoke(project: Project, restrictions: JSONObject?, insideEditor: Boolean): Boolean =
    (!project.isTeamShared || !anyIsBusinessOrLite()) &&
    isFunctionEnabled("function_share_file", restrictions)
}
