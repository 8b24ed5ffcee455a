/*
 * Handles a failed base64 upload by clearing its pending id, updating the editor and toolbar, and
 * logging the error.
 */
package com.dorderio.app.activity.main

internal class Base64UploadErrorHandler(
    private val activity: DesignEditorActivity, private val base64UploadId: String
) : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        // remove returns true only if the id was still pending, so the UI is refreshed at most
        // once per upload id, while the error is logged every time.
        if (activity.pendingUploadIds.remove(base64UploadId)) {
            activity.refresh(false)
            activity.updateToolbarButtons()
        }
        activity.logError("editor_error", e, null)
    }
}
