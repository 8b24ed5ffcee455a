/*
 * Boolean predicate for this conversion action, checked in order: flow or ownership,
 * convertibility, then the download restriction.
 */
package com.dorderio.app.fragments

import com.dorderio.app.model.ExportFlow
import com.dorderio.app.model.Project
import com.dorderio.app.utilities.isFunctionAllowed
import com.dorderio.app.utilities.isPaidUser
import org.json.JSONObject

internal object MainActionConvertToJpg : Function4<Project, JSONObject?, ExportFlow, List<Int>, Boolean> {
    /**
     * Example: CONVERT flow and a free user passes when the project is convertible and download is
     * allowed.
     */
    override fun invoke(project: Project, restrictions: JSONObject?, flow: ExportFlow, selectedPages: List<Int>) =
        (flow == ExportFlow.CONVERT || project.isOwnedProject && isPaidUser) &&
                project.isProjectConvertible &&
                isFunctionAllowed("function_download_file", restrictions)
}
