/*
 * Passes any thrown error to the editor activity's logError under tag editor_error, with a null
 * third argument.
 */
package com.dorderio.app.activity.main

internal class AddVideoErrorHandler(
    private val editorActivity: DesignEditorActivity
) : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        editorActivity.logError(
            "editor_error",
            e,
            null
        )
    }
}
