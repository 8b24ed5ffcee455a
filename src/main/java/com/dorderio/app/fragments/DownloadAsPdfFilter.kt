/*
 * Returns true only for download or print flows when the project is downloadable and the
 * restrictions allow the download-file function; the share flow always yields false.
 */
package com.dorderio.app.fragments

import com.dorderio.app.model.ExportFlow
import com.dorderio.app.model.Project
import com.dorderio.app.utilities.isFunctionAllowed
import org.json.JSONObject

internal object DownloadAsPdfFilter : Function4<Project, JSONObject?, ExportFlow, List<Int>, Boolean> {
    override fun invoke(project: Project, functionRestrictions: JSONObject?, exportFlow: ExportFlow, ignored: List<Int>): Boolean =
        (exportFlow == ExportFlow.DOWNLOAD || exportFlow == ExportFlow.PRINT) && project.isDownloadable && isFunctionAllowed("function_download_file", functionRestrictions)
}
