/*
 * Condition for the SHARE_LINK export row in ExportOptions; the selected pages play no part.
 */
package com.dorderio.app.fragments

import com.dorderio.app.model.ExportFlow
import com.dorderio.app.model.Project
import com.dorderio.app.utilities.isFunctionAllowed
import com.dorderio.app.utilities.isLoggedIn
import org.json.JSONObject

object MainActionShareLink : Function4<Project, JSONObject?, ExportFlow, List<Int>, Boolean> {
    /**
     * E.g. in the download flow evaluation stops at the first clause, so isLoggedIn is not called.
     */
    override fun invoke(project: Project, restrictions: JSONObject?, flow: ExportFlow, selectedPages: List<Int>): Boolean {
        // All four conditions must hold, so a logged-out user never sees this option, even when
        // the project is shareable and sharing is permitted.
        return flow == ExportFlow.SHARE && isLoggedIn() && project.canShare && isFunctionAllowed("function_share_file", restrictions)
    }
}
