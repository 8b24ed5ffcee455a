/*
 * Boolean predicate allowing this action for downloadable projects in DOWNLOAD or PRINT flows.
 */
package com.dorderio.app.fragments

import com.dorderio.app.model.ExportFlow
import com.dorderio.app.model.Project
import com.dorderio.app.utilities.isFunctionAllowed
import org.json.JSONObject

internal object MainActionDownloadAsJpg : Function4<Project, JSONObject?, ExportFlow, List<Int>, Boolean> {
    /**
     * All three checks must hold, and the file-download restriction is read only after flow and
     * downloadability pass.
     */
    override fun invoke(project: Project, restrictions: JSONObject?, flow: ExportFlow, selectedPages: List<Int>) =
        (flow == ExportFlow.DOWNLOAD || flow == ExportFlow.PRINT) && project.isDownloadable &&
                isFunctionAllowed("function_download_file", restrictions)
}
