package com.dorderio.app.widget

import com.dorderio.app.model.Project
import com.dorderio.app.utilities.UsageKt
import org.json.JSONObject

/**
 * Owner only; business or lite accounts qualify, otherwise the project must be a template and
 * users able to create documents.
 */
private object Action8 : (Project, JSONObject?, Boolean) -> Boolean {
  override fun invoke(project: Project, restrictions: JSONObject?, insideEditor: Boolean): Boolean = (UsageKt.anyIsBusinessOrLite() || project.isTemplate() && UsageKt.getActiveUsersCanCreateDocuments()) && project.isOwnedByUser()
}
