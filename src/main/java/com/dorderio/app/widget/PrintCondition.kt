/*
 * Condition of PRINT. Example: an owner with the SDK and the print function enabled, where
 * printRestricted() and required12Layouts are both true, passes here and fails ORDER_PRINT. If
 * printRestricted() is null or false, PRINT fails, and ORDER_PRINT passes when its page units
 * allow it.
 */
package com.dorderio.app.widget

import com.dorderio.app.model.Project
import com.dorderio.app.utilities.designOnPaperSdkEnabled
import com.dorderio.app.utilities.isFunctionEnabled
import com.dorderio.app.utilities.required12Layouts
import org.json.JSONObject

/**
 * Complement of the restricted branch in OrderPrintCondition: owner, print enabled, print restricted and the
 * layout requirement both hold.
 */
internal object PrintCondition : (Project, JSONObject?, Boolean) -> Boolean {
  override fun invoke(project: Project, restrictions: JSONObject?, insideEditor: Boolean): Boolean =
    designOnPaperSdkEnabled &&
    isFunctionEnabled("function_print_file", restrictions) &&
    project.isOwner && project.printRestricted() == true && required12Layouts(restrictions)
}
