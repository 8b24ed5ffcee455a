/*
 * Predicate over a project, restrictions and editor flag that answers from isStudioProject()
 * alone.
 */
package com.dorderio.app.widget

import com.dorderio.app.model.Project
import org.json.JSONObject

private object Action21 : (Project, JSONObject?, Boolean) -> Boolean {
  /**
   * The restrictions and insideEditor arguments are not read.
   */
  override fun invoke(project: Project, restrictions: JSONObject?, insideEditor: Boolean): Boolean = project.isStudioProject()
}
