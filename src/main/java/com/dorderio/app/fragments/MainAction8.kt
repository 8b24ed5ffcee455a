/*
 * Boolean predicate deciding whether this action applies to a project, export flow and restriction
 * set.
 */
package com.dorderio.app.fragments

import com.dorderio.app.model.ExportFlow
import com.dorderio.app.model.Project
import com.dorderio.app.utilities.isFunctionAllowed
import com.dorderio.app.utilities.isPaidUser
import org.json.JSONObject

internal object MainAction8 : Function4<Project, JSONObject?, ExportFlow, List<Int>, Boolean> {
    /**
     * && binds before ||, so a paid user's owned project passes in any flow, not only CONVERT.
     */
    override fun invoke(project: Project, restrictions: JSONObject?, flow: ExportFlow, selectedPages: List<Int>) =
        (flow == ExportFlow.CONVERT || project.isOwnedProject && isPaidUser) && project.isProjectConvertible &&
                isFunctionAllowed("function_download_file", restrictions)
}
