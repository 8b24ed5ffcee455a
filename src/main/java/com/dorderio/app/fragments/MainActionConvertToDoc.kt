/*
 * Boolean predicate requiring a convertible project, permitted file download, and either the
 * CONVERT flow or an owned project of a paid user.
 */
package com.dorderio.app.fragments

import com.dorderio.app.model.ExportFlow
import com.dorderio.app.model.Project
import com.dorderio.app.utilities.isFunctionAllowed
import com.dorderio.app.utilities.isPaidUser
import org.json.JSONObject

internal object MainActionConvertToDoc : Function4<Project, JSONObject?, ExportFlow, List<Int>, Boolean> {
    /**
     * With flow SHARE, an unowned project fails even for a paid user.
     */
    override fun invoke(project: Project, restrictions: JSONObject?, flow: ExportFlow, selectedPages: List<Int>) =
        (flow == ExportFlow.CONVERT || project.isOwnedProject && isPaidUser) &&
                project.isProjectConvertible &&
                isFunctionAllowed("function_download_file", restrictions)
}
