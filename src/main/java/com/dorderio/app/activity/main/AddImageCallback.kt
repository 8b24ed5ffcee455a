/*
 * Runs on the editor's UI thread to insert one image element into the web view. It copies the
 * caller's source, fitted size and position into one JSON payload and flags external resizing and
 * sstk licensing. It then hands the payload to addElement with Base64UploadErrorHandler and with
 * ImageIdCallback, which receives the new element's id.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.activity.MediaPickingFlow
import com.dorderio.app.fragments.library.BrandKitAssetType
import com.dorderio.app.model.Media
import com.dorderio.core.util.enumName
import com.dorderio.core.util.Logger2
import org.json.JSONObject
import webview.addElement

internal class AddImageCallback(
    private val joSource: JSONObject,
    private val photo: Media,
    private val joSize: JSONObject,
    private val joPosition: JSONObject,
    private val editorActivity: DesignEditorActivity,
    private val base64UploadId: String,
    private val flow: MediaPickingFlow?
) : (DesignEditorActivity) -> Unit {
    override fun invoke(activity: DesignEditorActivity) {
        // A null url also yields external_resize true, because the contains check is then not
        // true, and the image-bank match ignores case. Any failure is logged and reported through
        // logError, never rethrown.
        try {
            // Only online URLs without versions, other than those of the image bank, are resized externally
            joSource.put(
                "external_resize",
                photo.type == Media.typeOnlineUrl && photo.versions == null && photo.url?.contains("imagebank.example/", true) != true
            )
            val joParams = JSONObject()
                .put("source", joSource)
                .put("size", joSize)
                .put("position", joPosition)
                .put("keep_box_size", true)

            if (photo.provider == "sstk") {
                joParams.put("external_source", photo.provider)
                    .put("external_id", photo.licenseId)
            }

            if (editorActivity.backRemovalPending)
                editorActivity.finishing = true

            // With a null webView nothing is added and neither handler runs.
            activity.webView?.addElement(
                BrandKitAssetType.IMAGE.enumName(),
                joParams.toString(),
                Base64UploadErrorHandler(activity, base64UploadId),
                ImageIdCallback(photo, activity, flow, base64UploadId, editorActivity)
            )
        } catch (e: Throwable) {
            Logger2.logThrowable(e, 6)

            activity.logError(
                "editor_error",
                e,
                null
            )
        }
    }
}
