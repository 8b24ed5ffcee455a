/*
 * Predicate that joins the imported activeUsersCanDownloadContent flag with the project's
 * isTeamShared.
 */
package com.dorderio.app.widget

import com.dorderio.app.model.Project
import com.dorderio.app.utilities.activeUsersCanDownloadContent
import org.json.JSONObject

private object Action7 : (Project, JSONObject?, Boolean) -> Boolean {
  /**
   * && short-circuits, so isTeamShared is not read when the flag is false; restrictions and
   * insideEditor are unused.
   */
  override fun invoke(project: Project, restrictions: JSONObject?, insideEditor: Boolean): Boolean = activeUsersCanDownloadContent && project.isTeamShared
}
