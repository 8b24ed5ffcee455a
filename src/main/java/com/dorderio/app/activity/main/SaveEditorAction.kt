/*
 * Asks the editor web view to save the page, with an info string of "auto save" or "save" followed
 * by the reason.
 */
package com.dorderio.app.activity.main

internal class SaveEditorAction(
        private val activity: DesignEditorActivity,
        private val reason: String,
        private val autoSave: Boolean
) : () -> Unit {
    override fun invoke() {
        val param = "{ 'info': '${if (autoSave) "auto save" else "save"} $reason' }"

        // Subscribed before the call so that a 403 reply makes SafeEditorCallHandler sign in again
        // and repeat this save once.
        activity.editorBridge?.subscribeOnce("editor.page.403", SafeEditorCallHandler(activity, "page", "save", param))
        activity.callWebViewFunction(param, "save", "page")
    }
}
