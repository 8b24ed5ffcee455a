/*
 * Assigns finishCallback before calling close(), so any use of it during closing sees the redirect
 * to projectId.
 */
package com.dorderio.app.activity.main

internal class AskRedirectToNewProject(
    private val editorActivity: DesignEditorActivity,
    private val projectId: String
) : () -> Unit {
    override fun invoke() {
        editorActivity.finishCallback = RedirectToNewProjectAction(editorActivity, projectId)
        editorActivity.close()
    }
}
