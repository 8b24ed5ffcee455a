/*
 * Condition for the SHARE_IMAGE export row, which ExportOptions pairs with the PNG format.
 */
package com.dorderio.app.fragments

import com.dorderio.app.model.ExportFlow
import com.dorderio.app.model.Project
import com.dorderio.app.utilities.isFunctionAllowed
import org.json.JSONObject

object MainActionShareImage : Function4<Project, JSONObject?, ExportFlow, List<Int>, Boolean> {
    /**
     * Example: in the share flow a non-PDF project with only the download permission shows
     * SHARE_IMAGE and hides SHARE_FILE; a PDF project shows neither.
     */
    override fun invoke(project: Project, restrictions: JSONObject?, flow: ExportFlow, selectedPages: List<Int>): Boolean {
        // Same shape as the share-file check, but gated by the download permission, so the two can
        // differ under restrictions.
        return flow == ExportFlow.SHARE && !project.isPdf && isFunctionAllowed("function_download_file", restrictions)
    }
}
