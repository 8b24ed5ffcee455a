/*
 * For an owner, this is the exact negation of DeleteCondition's free-or-no-collaborators test, so
 * an owner gets exactly one of ARCHIVE and DELETE.
 */
package com.dorderio.app.widget

import com.dorderio.app.model.Project
import com.dorderio.app.utilities.isFreeUser
import org.json.JSONObject

/**
 * Non-owners always qualify; owners need a paid account and a project with collaborators.
 */
internal object ArchiveCondition : (Project, JSONObject?, Boolean) -> Boolean {
  override fun invoke(project: Project, restrictions: JSONObject?, insideEditor: Boolean): Boolean =
    !project.isOwner || (!isFreeUser() && project.hasCollaborators())
}
