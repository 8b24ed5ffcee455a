/*
 * Condition for the CONVERT export row in ExportOptions, checked on each rebuild of the list; the
 * selected pages do not affect it.
 */
package com.dorderio.app.fragments

import com.dorderio.app.model.ExportFlow
import com.dorderio.app.model.Project
import com.dorderio.app.utilities.isFunctionAllowed
import org.json.JSONObject

object MainActionConvert : Function4<Project, JSONObject?, ExportFlow, List<Int>, Boolean> {
    /**
     * E.g. a downloadable PDF project in the convert flow fails on the !isPdf clause.
     */
    override fun invoke(project: Project, restrictions: JSONObject?, flow: ExportFlow, selectedPages: List<Int>): Boolean {
        // Shown only in the convert flow for downloadable non-PDF projects. A null restrictions
        // object is passed through, and isFunctionAllowed decides its meaning.
        return flow == ExportFlow.CONVERT && project.isDownloadable && !project.isPdf && isFunctionAllowed("function_download_file", restrictions)
    }
}
