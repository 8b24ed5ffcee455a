/*
 * Serves as the default condition in Action, so every entry that passes none, such as the post
 * options, accepts every project.
 */
package com.dorderio.app.widget

import com.dorderio.app.model.Project
import org.json.JSONObject

/**
 * Always allows the action, whatever the project, restrictions or editor state.
 */
internal object DefaultCondition : (Project, JSONObject?, Boolean) -> Boolean {
  override fun invoke(project: Project, restrictions: JSONObject?, insideEditor: Boolean): Boolean = true
}
