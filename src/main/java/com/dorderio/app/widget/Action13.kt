package com.dorderio.app.widget

import com.dorderio.app.model.Project
import com.dorderio.app.utilities.UsageKt
import com.dorderio.app.utilities.UtilsKt
import org.json.JSONObject

/**
 * Both the share file feature in restrictions and a business account are required; project is
 * ignored.
 */
private object Action13 : (Project, JSONObject?, Boolean) -> Boolean {
  override fun invoke(project: Project, restrictions: JSONObject?, insideEditor: Boolean): Boolean =
    UtilsKt.featureAvailable("function_share_file", restrictions) &&
    UsageKt.anyIsBusiness()
}
