/*
 * Runs off the UI thread to prepare a Media item for the canvas, then posts AddImageCallback to
 * the UI thread. Uploadable media is shrunk to a temporary file and sent as base64, with its
 * upload id held in pendingUploadIds while that happens. Other media is referenced by thumbUrl.
 * The weak activity reference is checked before any work, so a destroyed editor gets no callback.
 * On an error the pending id is removed and PhotoUploadErrorHandler is posted.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.activity.MediaPickingFlow
import com.dorderio.app.model.Media
import com.dorderio.app.model.Size
import com.dorderio.app.network.EditorUploader
import com.dorderio.app.utilities.encodeToBase64
import com.dorderio.app.utilities.fileNameSuffix
import com.dorderio.core.util.Logger2
import java.util.UUID
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread
import org.json.JSONObject

internal class AddPhotoToCanvasTask(
    private val photo: Media,
    private val canvasSize: Size,
    private val scaleFactor: Float,
    private val editorActivity: DesignEditorActivity,
    private val flow: MediaPickingFlow?
) : (AnkoAsyncContext<DesignEditorActivity>) -> Unit {
    override fun invoke(asyncContext: AnkoAsyncContext<DesignEditorActivity>) {
        // Each call gets a fresh random id, so concurrent adds don't share a pending-upload entry.
        val base64UploadId = "BASE64_${UUID.randomUUID()}"
        var popFailedUploadId = false

        try {
            // Zero dimensions default to 200 and are written back into the Media object itself.
            // For example, 0 by 150 becomes 200 by 150 before fitting.
            if (photo.size.width == 0f)
                photo.size.width = 200f

            if (photo.size.height == 0f)
                photo.size.height = 200f

            if (asyncContext.weakRef.get() != null) {
                val (joSize, joPosition) = DesignEditorActivity.fitSizeAndOffset(photo.size, canvasSize, scaleFactor)

                Logger2.logDebug("media.thumbUrl: " + photo.thumbUrl)

                if (photo.isUploadable()) {
                    asyncContext.weakRef.get()?.let { activity ->
                        val b64File = EditorUploader.getRightlySizedImgFromAssetWithFilename(
                            activity,
                            photo,
                            EditorUploader.PhotoResizingLogic.Base64Thumb,
                            "transient" + photo.fileNameSuffix()
                        )
                        // The id is registered before encoding, so a failure in encodeToBase64 is
                        // undone by the catch block. For uploadable photos, ImageIdCallback
                        // removes the id once the element exists.
                        if (b64File != null && b64File.exists()) {
                            asyncContext.weakRef.get()?.pendingUploadIds?.add(base64UploadId)

                            asyncContext.uiThread(ImageUploadStartedCallback)

                            val b64 = encodeToBase64(b64File)
                            Logger2.log("Editor: addPhotoToCanvas, base64")
                            val joSource = JSONObject().put("base_64", b64)

                            asyncContext.uiThread(
                                AddImageCallback(
                                    joSource,
                                    photo,
                                    joSize,
                                    joPosition,
                                    editorActivity,
                                    base64UploadId,
                                    flow
                                )
                            )
                        } else {
                            // If the resized file is missing, MissingFileToast is posted and
                            // nothing is added to the canvas.
                            asyncContext.uiThread(MissingFileToast)
                        }
                    }
                } else {
                    Logger2.log("Editor: addPhotoToCanvas, !isUploadable")

                    val joSource = JSONObject().put("url", photo.thumbUrl)

                    // preload is added only when printStep is non-null and already in
                    // completedPrintSteps.
                    if (editorActivity.printStep?.let { it in editorActivity.completedPrintSteps } == true)
                        joSource.put("preload", photo.thumbUrl)

                    asyncContext.uiThread(
                        AddImageCallback(
                            joSource,
                            photo,
                            joSize,
                            joPosition,
                            editorActivity,
                            base64UploadId,
                            flow
                        )
                    )
                }
            }
        } catch (e: Throwable) {
            Logger2.logException(Exception("add image failed", e))

            // This is true only if this call had already registered the id. A collected activity
            // or an earlier failure gives false.
            popFailedUploadId = asyncContext.weakRef.get()?.pendingUploadIds?.remove(base64UploadId) == true

            asyncContext.uiThread(
                PhotoUploadErrorHandler(popFailedUploadId, e)
            )
        }
    }
}
