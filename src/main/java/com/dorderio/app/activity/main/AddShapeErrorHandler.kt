/*
 * Reports any thrown error through the editor activity's logError with tag editor_error and a null
 * third argument.
 */
package com.dorderio.app.activity.main

internal class AddShapeErrorHandler(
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
