/*
 * Error handler that logs each received throwable through the activity under the editor_error key.
 */
package com.dorderio.app.activity.main

internal class BackRemovalErrorLambda(private val activity: DesignEditorActivity) : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        activity.logError("editor_error", e, null)
    }
}
