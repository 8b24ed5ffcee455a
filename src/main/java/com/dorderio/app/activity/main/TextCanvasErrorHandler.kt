/*
 * Logs any error from adding a text element to the canvas under the editor_error key.
 */
package com.dorderio.app.activity.main

internal class TextCanvasErrorHandler(
    private val activity: DesignEditorActivity
) : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        activity.logError("editor_error", e, null)
    }
}
