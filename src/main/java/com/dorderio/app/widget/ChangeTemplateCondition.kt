/*
 * Gates CHANGE_TEMPLATE on usesTemplate. The same flag excludes EDIT and, together with document
 * creation, admits DUPLICATE.
 */
package com.dorderio.app.widget

import com.dorderio.app.model.Project
import org.json.JSONObject

/**
 * Offered only for templates, with restrictions and editor state ignored entirely.
 */
internal object ChangeTemplateCondition : (Project, JSONObject?, Boolean) -> Boolean {
  override fun invoke(project: Project, restrictions: JSONObject?, insideEditor: Boolean): Boolean = project.usesTemplate
}
