/*
 * Logs a failed current-page query from the web editor under "editor_error".
 */
package com.dorderio.app.activity.main

internal class GetCurrentPageErrorCallback(private val activity: DesignEditorActivity) : (Throwable) -> Unit {
    override fun invoke(t: Throwable) {
        activity.logError("editor_error", t, null)
    }
}
