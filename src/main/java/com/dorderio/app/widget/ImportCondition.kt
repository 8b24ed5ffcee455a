/*
 * Condition of IMPORT. It is the exact negation of EditCondition's first term, so a touch point
 * account never sees EDIT.
 */
package com.dorderio.app.widget

import com.dorderio.app.model.Project
import com.dorderio.app.utilities.anyHasTouchPoint
import org.json.JSONObject

/**
 * Depends only on the account's touch point flag, not on the project.
 */
internal object ImportCondition : (Project, JSONObject?, Boolean) -> Boolean {
  override fun invoke(project: Project, restrictions: JSONObject?, insideEditor: Boolean): Boolean = anyHasTouchPoint
}
