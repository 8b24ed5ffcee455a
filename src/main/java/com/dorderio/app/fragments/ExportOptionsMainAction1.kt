/*
 * Supplies a four-argument predicate that accepts every project, restriction set, export flow and
 * page selection.
 */
package com.dorderio.app.fragments

import com.dorderio.app.model.ExportFlow
import com.dorderio.app.model.Project
import org.json.JSONObject

object ExportOptionsMainAction1 : Function4<Project, JSONObject?, ExportFlow, List<Int>, Boolean> {
    override fun invoke(project: Project, restrictions: JSONObject?, flow: ExportFlow, selectedPages: List<Int>): Boolean {
        // No argument is read, so null restrictions or an empty page list still yield true.
        return true
    }
}
