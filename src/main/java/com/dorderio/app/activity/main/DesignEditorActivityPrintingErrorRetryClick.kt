/*
 * Snackbar retry for print errors. It queues PRINT for the next save, like the image check retry.
 */
package com.dorderio.app.activity.main

/**
 * Retry action that reruns the print action on save, passing false.
 */
internal class DesignEditorActivityPrintingErrorRetryClick(private val activity: DesignEditorActivity) : () -> Unit {
    override fun invoke() {
        activity.runActionOnSave(DesignEditorActivity.ActionOnSave.PRINT, false)
    }
}
