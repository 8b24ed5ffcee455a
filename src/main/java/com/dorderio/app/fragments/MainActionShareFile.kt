/*
 * Condition for the SHARE_FILE export row, which ExportOptions pairs with the PDF format.
 */
package com.dorderio.app.fragments

import com.dorderio.app.model.ExportFlow
import com.dorderio.app.model.Project
import com.dorderio.app.utilities.isFunctionAllowed
import org.json.JSONObject

object MainActionShareFile : Function4<Project, JSONObject?, ExportFlow, List<Int>, Boolean> {
    /**
     * Example: a non-PDF project in the share flow with function_share_file allowed but not
     * function_download_file gets SHARE_FILE but not SHARE_IMAGE.
     */
    override fun invoke(project: Project, restrictions: JSONObject?, flow: ExportFlow, selectedPages: List<Int>): Boolean {
        // Shown in the share flow for non-PDF projects, gated by the share permission rather than
        // the download permission.
        return flow == ExportFlow.SHARE && !project.isPdf && isFunctionAllowed("function_share_file", restrictions)
    }
}
