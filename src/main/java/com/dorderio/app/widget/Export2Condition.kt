package com.dorderio.app.widget

import com.dorderio.app.model.Project
import com.dorderio.app.utilities.isFunctionEnabled
import org.json.JSONObject

/**
 * Owner with download feature; in the editor the ORDER_PRINT rule must also pass, so changing that
 * rule changes this one.
 */
internal object Export2Condition : (Project, JSONObject?, Boolean) -> Boolean {
  // Inside the editor this additionally depends on whether printing can be ordered
  override fun invoke(project: Project, restrictions: JSONObject?, insideEditor: Boolean): Boolean =
    project.isOwner &&
    isFunctionEnabled("function_download_file", restrictions) &&
    (!insideEditor || Action.ORDER_PRINT.condition.invoke(project, restrictions, insideEditor))
}
