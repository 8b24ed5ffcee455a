/*
 * Logs any error it receives through the activity under the "editor_error" key.
 */
package com.dorderio.app.activity.main

internal class PlaceVectorOrImageErrorCallback(val activity: DesignEditorActivity) : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        activity.logError("editor_error", e, null)
    }
}
