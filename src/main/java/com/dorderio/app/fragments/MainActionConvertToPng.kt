/*
 * Boolean predicate deciding whether this conversion action applies to the project, export flow
 * and restrictions.
 */
package com.dorderio.app.fragments

import com.dorderio.app.model.ExportFlow
import com.dorderio.app.model.Project
import com.dorderio.app.utilities.isFunctionAllowed
import com.dorderio.app.utilities.isPaidUser
import org.json.JSONObject

internal object MainActionConvertToPng : Function4<Project, JSONObject?, ExportFlow, List<Int>, Boolean> {
    /**
     * Grouping is CONVERT || (owned && paid), so outside CONVERT a free user's owned project
     * fails.
     */
    override fun invoke(project: Project, restrictions: JSONObject?, flow: ExportFlow, selectedPages: List<Int>) =
        (flow == ExportFlow.CONVERT || project.isOwnedProject && isPaidUser) &&
                project.isProjectConvertible &&
                isFunctionAllowed("function_download_file", restrictions)
}
