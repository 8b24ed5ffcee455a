/*
 * Handles a failed photo upload: when removed is true it refreshes the editor and toolbar, and it
 * logs the error in every case.
 */
package com.dorderio.app.activity.main

internal class PhotoUploadErrorHandler(
    private val removed: Boolean, private val t: Throwable
) : (DesignEditorActivity) -> Unit {
    override fun invoke(it: DesignEditorActivity) {
        if (removed) {
            it.refresh(false)
            it.updateToolbarButtons()
        }
        it.logError("editor_error", t, null)
    }
}
