/*
 * Retry action for the print snackbar: it asks the activity to rerun its PRINT action-on-save.
 */
package com.dorderio.app.activity.main

class PrintRetryAction(private val activity: DesignEditorActivity) : () -> Unit {
    override fun invoke() {
        activity.runActionOnSave(DesignEditorActivity.ActionOnSave.PRINT, false)
    }
}
