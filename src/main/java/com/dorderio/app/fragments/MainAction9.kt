/*
 * Allows this action only for downloadable projects in DOWNLOAD or PRINT flows when restrictions
 * permit file download.
 */
package com.dorderio.app.fragments

import com.dorderio.app.model.ExportFlow
import com.dorderio.app.model.Project
import com.dorderio.app.utilities.isFunctionAllowed
import org.json.JSONObject

internal object MainAction9 : Function4<Project, JSONObject?, ExportFlow, List<Int>, Boolean> {
    /**
     * A SHARE or CONVERT flow fails at once, before the project is checked.
     */
    override fun invoke(project: Project, restrictions: JSONObject?, flow: ExportFlow, selectedPages: List<Int>) =
        (flow == ExportFlow.DOWNLOAD || flow == ExportFlow.PRINT) && project.isDownloadable &&
                isFunctionAllowed("function_download_file", restrictions)
}
