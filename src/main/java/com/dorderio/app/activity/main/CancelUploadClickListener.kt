/*
 * Handles the Cancel choice in the pending-upload dialog. It sets the shared cancelled flag and
 * posts a cancel event. It then drops the ids already being deleted, deletes every other pending
 * element and reselects the first of them. Finally it clears the pending list, refreshes the
 * toolbar and UI, and runs onCancel.
 */
package com.dorderio.app.activity.main

import android.content.DialogInterface
import com.dorderio.app.model.Event
import kotlin.jvm.internal.Ref
import com.dorderio.core.util.Logger2
import webview.call

class CancelUploadClickListener(private val cancelled: Ref.BooleanRef, private val activity: DesignEditorActivity, private val deletingIds: Array<String>,  private val onCancel: () -> Unit) : (DialogInterface) -> Unit {
    override fun invoke(it: DialogInterface) {
        cancelled.element = true

        Logger2.log("${activity.pendingUploadIds.joinToString()}: Cancel or wait? Chose cancel")
        Event("cmdPhotoUploadCancel").post(0L)

        activity.pendingUploadIds -= deletingIds

        // Captured before the delete loop and clear, so the first remaining id can still be
        // reselected afterwards.
        val selectedElementId = activity.pendingUploadIds.firstOrNull()

        if (selectedElementId != null) {
            activity.finishing = true
        }

        for (id in activity.pendingUploadIds)
            activity.deleteElement(id)

        if (selectedElementId != null) {
            // Reselect the selected layer
            activity.webView?.call("select", selectedElementId)
        }

        activity.pendingUploadIds.clear()

        activity.refresh(false)
        activity.updateToolbarButtons()

        onCancel()
    }
}
