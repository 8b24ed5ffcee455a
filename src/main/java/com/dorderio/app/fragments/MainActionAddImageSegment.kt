/*
 * Boolean predicate gating an action on export flow, page count and a PRO account.
 */
package com.dorderio.app.fragments

import com.dorderio.app.model.ExportFlow
import com.dorderio.app.model.Project
import com.dorderio.app.utilities.isProAccount
import org.json.JSONObject

/**
 * - PRO-only
 * - SHARE and DOWNLOAD flows
 * - Single page
 */
internal object MainActionAddImageSegment : Function4<Project, JSONObject?, ExportFlow, List<Int>, Boolean> {
    /**
     * Exactly one page is required: an empty selection or pages [2, 5] fail even for PRO.
     */
    override fun invoke(project: Project, restrictions: JSONObject?, flow: ExportFlow, selectedPages: List<Int>) =
        (flow == ExportFlow.SHARE || flow == ExportFlow.DOWNLOAD) && selectedPages.size == 1 && isProAccount
}
