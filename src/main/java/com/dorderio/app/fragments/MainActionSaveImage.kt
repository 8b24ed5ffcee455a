/*
 * Condition for the SAVE_IMAGE export row, offered in the share and download flows.
 */
package com.dorderio.app.fragments

import com.dorderio.app.model.ExportFlow
import com.dorderio.app.model.Project
import com.dorderio.app.utilities.isFunctionAllowed
import com.dorderio.app.utilities.isPaidPlan
import org.json.JSONObject

object MainActionSaveImage : Function4<Project, JSONObject?, ExportFlow, List<Int>, Boolean> {
    /**
     * Example: a downloadable PDF project in the download flow with function_download_file allowed
     * passes while isPaidPlan() is false; once it is true, SAVE_PDF is offered instead.
     */
    override fun invoke(project: Project, restrictions: JSONObject?, flow: ExportFlow, selectedPages: List<Int>): Boolean {
        // The last clause hides this option for PDFs on paid plans, which is exactly the case
        // where the unconditional PDF paid-plan check is shown.
        return (flow == ExportFlow.SHARE || flow == ExportFlow.DOWNLOAD) &&
               project.isDownloadable &&
               isFunctionAllowed("function_download_file", restrictions) &&
               (!project.isPdf || !isPaidPlan())
    }
}
