package com.dorderio.app.fragments

import com.dorderio.app.model.ExportFlow
import com.dorderio.app.model.Project
import com.dorderio.app.utilities.isAnimationEnabled
import com.dorderio.app.utilities.isFunctionAllowed
import com.dorderio.app.utilities.isProAccount
import org.json.JSONObject

/**
 * - PRO-only
 * - SHARE and DOWNLOAD flows
 * - Single page, or any number of pages for a downloadable video project
 */
internal object MainActionAddVideoOverlay : Function4<Project, JSONObject?, ExportFlow, List<Int>, Boolean> {
    /**
     * With one page selected, no project or restriction check applies; with any other count,
     * including zero, it needs a downloadable video project, animation enabled and downloading
     * allowed.
     */
    override fun invoke(project: Project, restrictions: JSONObject?, flow: ExportFlow, selectedPages: List<Int>) = (flow == ExportFlow.SHARE || flow == ExportFlow.DOWNLOAD) &&
            (selectedPages.size == 1 || project.isVideoProject && project.isDownloadable && isAnimationEnabled &&
                    isFunctionAllowed("function_download_file", restrictions)) &&
            isProAccount
}
