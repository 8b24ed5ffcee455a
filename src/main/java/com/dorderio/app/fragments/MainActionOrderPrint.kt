/*
 * Condition for the ORDER_PRINT export row, offered in the share and print flows, that also defers
 * to the order-print condition held by Action.ORDER_PRINT.
 */
package com.dorderio.app.fragments

import com.dorderio.app.model.ExportFlow
import com.dorderio.app.model.Project
import com.dorderio.app.widget.Action
import org.json.JSONObject

object MainActionOrderPrint : Function4<Project, JSONObject?, ExportFlow, List<Int>, Boolean> {
    /**
     * E.g. a 4-page project with pages [0, 1, 2] selected fails the size check, so Action's
     * condition is not evaluated.
     */
    override fun invoke(project: Project, restrictions: JSONObject?, flow: ExportFlow, selectedPages: List<Int>): Boolean {
        // Requires every page to be selected, so a partial selection hides it. The final step
        // reuses the order-print condition with false as its third argument.
        return (flow == ExportFlow.SHARE || flow == ExportFlow.PRINT) &&
               selectedPages.size == project.pages.size &&
               Action.ORDER_PRINT.condition.invoke(project, restrictions, false)
    }
}
