package com.dorderio.app.widget

import com.dorderio.app.model.Project
import com.dorderio.app.utilities.UsageKt
import com.dorderio.app.utilities.UtilsKt
import org.json.JSONObject

/**
 * Complement of the restricted branch in Action16: owner, print enabled, print restricted and the
 * layout requirement both hold.
 */
private object Action17 : (Project, JSONObject?, Boolean) -> Boolean {
  override fun invoke(project: Project, restrictions: JSONObject?, insideEditor: Boolean): Boolean =
    UsageKt.getDesignOnPaperSdkEnabled() &&
    UtilsKt.featureAvailable("function_print_file", restrictions) &&
    project.isOwnedByUser() && project.printRestricted() == true && UtilsKt.required12Layouts(restrictions)
}
