package com.dorderio.app.widget

import com.dorderio.app.model.Project
import org.json.JSONObject

/**
 * Owner only, and the project must already have at least some collaborators.
 */
private object Action27 : (Project, JSONObject?, Boolean) -> Boolean {
  override fun invoke(project: Project, restrictions: JSONObject?, insideEditor: Boolean): Boolean =
    project.isOwner && project.hasCollaborators()
}
