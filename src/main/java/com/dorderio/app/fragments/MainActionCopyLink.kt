/*
 * Condition under which ExportOptions offers the COPY_LINK row; outside the share flow the viewer
 * URL is never read, because && stops at the first false clause.
 */
package com.dorderio.app.fragments

import com.dorderio.app.model.ExportFlow
import com.dorderio.app.model.Project
import org.json.JSONObject

object MainActionCopyLink : Function4<Project, JSONObject?, ExportFlow, List<Int>, Boolean> {
    override fun invoke(project: Project, restrictions: JSONObject?, flow: ExportFlow, selectedPages: List<Int>): Boolean {
        // Depends only on the share flow and an existing share link. Restrictions and the selected
        // pages play no part here.
        return flow == ExportFlow.SHARE && project.viewerUrl.isNotEmpty()
    }
}
