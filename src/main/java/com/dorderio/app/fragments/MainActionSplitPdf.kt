/*
 * Condition for the SPLIT_PDF export row, which ExportOptions sends straight to startDownload with
 * split set.
 */
package com.dorderio.app.fragments

import com.dorderio.app.model.ExportFlow
import com.dorderio.app.model.Project
import com.dorderio.app.utilities.isFunctionAllowed
import com.dorderio.app.utilities.isPaidPlan
import org.json.JSONObject

object MainActionSplitPdf : Function4<Project, JSONObject?, ExportFlow, List<Int>, Boolean> {
    /**
     * Example: a 3-page downloadable PDF on a paid plan passes in the share flow; the same project
     * on a non-paid plan passes only in the convert flow.
     */
    override fun invoke(project: Project, restrictions: JSONObject?, flow: ExportFlow, selectedPages: List<Int>): Boolean {
        // Operator precedence groups this as CONVERT or (PDF and paid plan). A project of only one
        // page never qualifies, whatever the flow.
        return (flow == ExportFlow.CONVERT || project.isPdf && isPaidPlan()) &&
               project.isDownloadable &&
               project.pages.size > 1 &&
                isFunctionAllowed("function_download_file", restrictions)
    }
}
