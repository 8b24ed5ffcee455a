/*
 * For an owner, this negates ArchiveCondition's paid-with-collaborators test. Example: a paid
 * owner with collaborators fails here and passes ARCHIVE.
 */
package com.dorderio.app.widget

import com.dorderio.app.model.Project
import com.dorderio.app.utilities.isFreeUser
import org.json.JSONObject

/**
 * Owner only; a free user qualifies, and a paid one only without collaborators.
 */
internal object DeleteCondition : (Project, JSONObject?, Boolean) -> Boolean {
  override fun invoke(project: Project, restrictions: JSONObject?, insideEditor: Boolean): Boolean =
    project.isOwner && (isFreeUser() || !project.hasCollaborators())
}
