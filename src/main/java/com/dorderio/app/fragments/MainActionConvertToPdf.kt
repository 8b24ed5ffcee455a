package com.dorderio.app.fragments

import com.dorderio.app.model.ExportFlow
import com.dorderio.app.model.Project
import com.dorderio.app.utilities.isFunctionAllowed
import com.dorderio.app.utilities.isPaidUser
import org.json.JSONObject

/**
 * Only offered in the CONVERT flow to users without a paid plan, for projects that are not hidden.
 */
internal object MainActionConvertToPdf : Function4<Project, JSONObject?, ExportFlow, List<Int>, Boolean> {
    /**
     * Paid users never see this action, in any flow, even for their own projects; every condition
     * must hold, and the selected pages are ignored.
     */
    override fun invoke(project: Project, restrictions: JSONObject?, flow: ExportFlow, selectedPages: List<Int>) =
        !isPaidUser && !project.isHiddenProject && flow == ExportFlow.CONVERT && project.isProjectConvertible &&
                isFunctionAllowed("function_download_file", restrictions)
}
