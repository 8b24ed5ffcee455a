/*
 * After a page save, records an edited page as rendered and dismisses the dialog unless launched
 * with argPrintRepairProject.
 */
package com.dorderio.app.activity.main

class PageSavedPrintRepair(private val activity: DesignEditorActivity, private val wasEdited: Boolean) : () -> Unit {
    override fun invoke() {
        if (wasEdited)
            activity.addCurrentPageToRendered()

        if (activity.intent.getBooleanExtra("argPrintRepairProject", false).not())
            activity.dismissDialog()
    }
}
