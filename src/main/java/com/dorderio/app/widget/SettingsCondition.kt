/*
 * Condition of SETTINGS. It reads project.isOwner directly, the same flag used by the DELETE and
 * DUPLICATE rules.
 */
package com.dorderio.app.widget

import com.dorderio.app.model.Project
import org.json.JSONObject

/**
 * Offered only to the project's owner; nothing else is consulted.
 */
internal object SettingsCondition : (Project, JSONObject?, Boolean) -> Boolean {
  override fun invoke(project: Project, restrictions: JSONObject?, insideEditor: Boolean): Boolean = project.isOwner
}
