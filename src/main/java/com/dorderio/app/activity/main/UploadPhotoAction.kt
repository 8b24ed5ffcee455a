/*
 * Packages one photo upload as a no-argument callable; invoking it hands that single photo to a
 * new EditorUploader and starts the upload.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.activity.MediaPickingFlow
import com.dorderio.app.model.Media
import com.dorderio.app.network.EditorUploader

private class UploadPhotoAction(
    private val activity: DesignEditorActivity,
    private val photo: Media,
    private val resizingLogic: EditorUploader.PhotoResizingLogic,
    private val flow: MediaPickingFlow
) : () -> Unit {
    override operator fun invoke() {
        // The activity's projectId is read when invoked, not when constructed.
        EditorUploader(
            activity,
            listOf(photo),
            resizingLogic,
            activity.projectId,
            flow
        ).startUploads()
    }
}
