/*
 * Background task that turns a picked photo into a base64 thumbnail and hands it to the UI thread
 * for upload. It resizes the photo into a transient file, marks the upload ID pending and
 * refreshes the editor. It then encodes and deletes the file and posts UploadPhotoAfterEncoding.
 * If the file is missing, it posts the missing-file toast instead. On any exception, it logs the
 * error, drops the pending ID and posts ImageUpdateFailure.
 */
package com.dorderio.app.activity.main

import org.jetbrains.anko.AnkoAsyncContext as AsyncContext
import com.dorderio.app.activity.MediaPickingFlow
import com.dorderio.app.model.Media
import com.dorderio.app.network.EditorUploader
import com.dorderio.app.utilities.encodeBase64
import com.dorderio.app.utilities.fileNameSuffix
import com.dorderio.core.util.Logger2
import org.jetbrains.anko.uiThread

class UpdateImageWithPhotoTask(
    private val photo: Media,
    private val base64UploadId: String,
    private val flow: MediaPickingFlow,
    private val activity: DesignEditorActivity,
    private val justLicensed: Boolean
) : (AsyncContext<DesignEditorActivity>) -> Unit {
    override fun invoke(it: AsyncContext<DesignEditorActivity>) {
        try {

            // If the activity has already been collected, nothing runs and nothing is posted.
            it.weakRef.get()?.apply {
                val file = EditorUploader.getRightlySizedImgFromAssetWithFilename(
                    this,
                    photo,
                    EditorUploader.PhotoResizingLogic.Base64Thumb,
                    filename = "transient${photo.fileNameSuffix()}"
                )

                if (file != null && file.exists()) {
                    it.weakRef.get()?.pendingUploadIds?.add(base64UploadId)

                    it.uiThread(RefreshAfterImageUpdate)

                    val base64 = file.encodeBase64()
                    // The transient file is deleted right after encoding, so only the base64
                    // string carries the data onward.
                    file.delete()

                    it.uiThread(
                        UploadPhotoAfterEncoding(
                            photo,
                            base64,
                            flow,
                            activity,
                            justLicensed,
                            base64UploadId
                        )
                    )
                } else
                    it.uiThread(ShowMissingFileToast)
            }
        } catch (t: Throwable) {
            Logger2.error(Exception("update image with photo failed", t))
            val activity = it.weakRef.get()
            // True only if the activity still exists and held the ID. This value decides whether
            // the failure step refreshes the editor.
            val removed = activity?.pendingUploadIds?.remove(base64UploadId) == true
            it.uiThread(ImageUpdateFailure(removed, t))
        }
    }
}
