/*
 * Condition of DOWNLOAD. It reads the shared activeUsersCanDownloadContent value on each call, so
 * any change to that value applies to the next call.
 */
package com.dorderio.app.widget

import com.dorderio.app.model.Project
import com.dorderio.app.utilities.activeUsersCanDownloadContent
import org.json.JSONObject

/**
 * Mirrors active users' download permission alone; project, restrictions and editor state do not
 * matter.
 */
internal object DownloadCondition : (Project, JSONObject?, Boolean) -> Boolean {
  override fun invoke(project: Project, restrictions: JSONObject?, insideEditor: Boolean): Boolean =
    activeUsersCanDownloadContent
}
