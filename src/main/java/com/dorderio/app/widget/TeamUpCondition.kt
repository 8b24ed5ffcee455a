/*
 * Condition of TEAM_UP. isFunctionEnabled runs first, so anyIsBusiness() is called only when
 * sharing is enabled. Requiring a business account is stricter than the business-or-lite test used
 * by EXPORT and SHARE.
 */
package com.dorderio.app.widget

import com.dorderio.app.model.Project
import com.dorderio.app.utilities.anyIsBusiness
import com.dorderio.app.utilities.isFunctionEnabled
import org.json.JSONObject

/**
 * Both the share file feature in restrictions and a business account are required; project is
 * ignored.
 */
internal object TeamUpCondition : (Project, JSONObject?, Boolean) -> Boolean {
  override fun invoke(project: Project, restrictions: JSONObject?, insideEditor: Boolean): Boolean =
    isFunctionEnabled("function_share_file", restrictions) &&
    anyIsBusiness()
}
