/*
 * Offers PNG only in download or print flows, for a downloadable project whose restrictions allow
 * function_download_file; unlike the MP4 filter, the share flow returns false.
 */
package com.dorderio.app.fragments

import com.dorderio.app.model.ExportFlow
import com.dorderio.app.model.Project
import com.dorderio.app.utilities.isFunctionAllowed
import org.json.JSONObject

internal object DownloadAsPngFilter : Function4<Project, JSONObject?, ExportFlow, List<Int>, Boolean> {
    override fun invoke(project: Project, functionRestrictions: JSONObject?, exportFlow: ExportFlow, ignored: List<Int>): Boolean =
        (exportFlow == ExportFlow.DOWNLOAD || exportFlow == ExportFlow.PRINT) && project.isDownloadable && isFunctionAllowed("function_download_file", functionRestrictions)
}
