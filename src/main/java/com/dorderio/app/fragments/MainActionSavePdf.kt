/*
 * Condition for the SAVE_PDF export row; neither restrictions nor the selected pages are read, so
 * no function permission can hide it from a paid-plan PDF project.
 */
package com.dorderio.app.fragments

import com.dorderio.app.model.ExportFlow
import com.dorderio.app.model.Project
import com.dorderio.app.utilities.isPaidPlan
import org.json.JSONObject

object MainActionSavePdf : Function4<Project, JSONObject?, ExportFlow, List<Int>, Boolean> {
    override fun invoke(project: Project, restrictions: JSONObject?, flow: ExportFlow, selectedPages: List<Int>): Boolean {
        // Unlike the other checks, this one ignores the flow, so it applies in every flow to PDF
        // projects on paid plans.
        return project.isPdf && isPaidPlan()
    }
}
