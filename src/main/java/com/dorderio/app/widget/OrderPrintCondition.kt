package com.dorderio.app.widget

import com.dorderio.app.model.Project
import com.dorderio.app.utilities.designOnPaperSdkEnabled
import com.dorderio.app.utilities.isFunctionEnabled
import com.dorderio.app.utilities.required12Layouts
import org.json.JSONObject

/**
 * Owner with print SDK and print feature; a print restricted project qualifies only without the
 * layout requirement, and sizes must be non-pixel.
 */
internal object OrderPrintCondition : (Project, JSONObject?, Boolean) -> Boolean {
  // Also needs some page size, or else the format, measured in a unit other than pixels
  override fun invoke(project: Project, restrictions: JSONObject?, insideEditor: Boolean): Boolean =
    designOnPaperSdkEnabled &&
    isFunctionEnabled("function_print_file", restrictions) &&
    project.isOwner && (project.printRestricted() != true || !required12Layouts(restrictions)) &&
    (project.pageSizes().any { it.unit != "px" } || project.format()?.unit.let { it != null && it != "px" })
}
