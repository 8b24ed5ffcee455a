/*
 * Condition of EDIT. IMPORT uses the plain anyHasTouchPoint value, so a touch point account never
 * sees EDIT, and the two never pass together.
 */
package com.dorderio.app.widget

import com.dorderio.app.model.Project
import com.dorderio.app.utilities.anyHasTouchPoint
import org.json.JSONObject

/**
 * Exact opposite of the touch point rule, and further excluded for template projects.
 */
internal object EditCondition : (Project, JSONObject?, Boolean) -> Boolean {
  override fun invoke(project: Project, restrictions: JSONObject?, insideEditor: Boolean): Boolean = !anyHasTouchPoint && !project.usesTemplate
}
