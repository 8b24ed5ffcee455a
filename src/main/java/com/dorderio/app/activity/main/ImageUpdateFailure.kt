/*
 * Handles a failed image update on the UI thread. It refreshes the editor and toolbar only when a
 * pending upload was removed, and it always logs the error.
 */
package com.dorderio.app.activity.main

class ImageUpdateFailure(
    private val removed: Boolean,
    private val t: Throwable
) : (DesignEditorActivity) -> Unit {
    override fun invoke(activity: DesignEditorActivity) {
        if (removed) {
            activity.refresh(false)
            activity.updateToolbarButtons()
        }
        val e = t
        activity.logError("editor_error", e, null)
    }
}
