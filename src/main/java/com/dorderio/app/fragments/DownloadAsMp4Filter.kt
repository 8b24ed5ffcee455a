/*
 * Decides whether MP4 download is offered: only in share or download flows, for a downloadable
 * video project, while animation is enabled and the restrictions allow function_download_file;
 * print flow always yields false.
 */
package com.dorderio.app.fragments

import com.dorderio.app.model.ExportFlow
import com.dorderio.app.model.Project
import com.dorderio.app.utilities.isAnimationEnabled
import com.dorderio.app.utilities.isFunctionAllowed
import org.json.JSONObject

internal object DownloadAsMp4Filter : Function4<Project, JSONObject?, ExportFlow, List<Int>, Boolean> {
    override fun invoke(project: Project, functionRestrictions: JSONObject?, exportFlow: ExportFlow, ignored: List<Int>): Boolean =
        (exportFlow == ExportFlow.SHARE || exportFlow == ExportFlow.DOWNLOAD)
                && project.isVideoProject
                && project.isDownloadable
                && isAnimationEnabled
                && isFunctionAllowed("function_download_file", functionRestrictions)
}
