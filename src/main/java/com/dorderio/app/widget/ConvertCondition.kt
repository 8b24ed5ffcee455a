/*
 * Used as CONVERT's condition. Because the result is a constant false, that entry's hidden flags
 * never decide whether it appears.
 */
package com.dorderio.app.widget

import com.dorderio.app.model.Project
import org.json.JSONObject

/**
 * Never offered for any project, regardless of the arguments it receives.
 */
internal object ConvertCondition : (Project, JSONObject?, Boolean) -> Boolean {
  override fun invoke(project: Project, restrictions: JSONObject?, insideEditor: Boolean): Boolean = false
}
