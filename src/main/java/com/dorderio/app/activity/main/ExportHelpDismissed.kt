package com.dorderio.app.activity.main

/**
 * Closing the export help needs nothing more: the sharing goes on in the background.
 */
internal object ExportHelpDismissed : () -> Unit {
    /**
     * Empty on purpose: nothing has to happen when the help closes.
     */
    override fun invoke() {}
}
