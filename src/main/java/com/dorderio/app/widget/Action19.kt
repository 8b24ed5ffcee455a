package com.dorderio.app.widget

import com.dorderio.app.model.Project
import com.dorderio.app.utilities.UsageKt
import com.dorderio.app.utilities.UtilsKt
import org.json.JSONObject

/**
 * Team projects pass only when the account is neither business nor lite; the share feature is
 * always required.
 */
private object Action19 : (Project, JSONObject?, Boolean) -> Boolean {
  override fun invoke(project: Project, restrictions: JSONObject?, insideEditor: Boolean): Boolean =
    (!project.isTeamProject() || !UsageKt.anyIsBusinessOrLite()) &&
    UtilsKt.featureAvailable("function_share_file", restrictions)
}
