/*
 * Handles the id returned after an image element is added. It stores the quote-trimmed id on the
 * Media as willReplaceSvgId, runs the follow-up step chosen below, and always registers the id
 * with addLayers.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.activity.MediaPickingFlow
import com.dorderio.app.model.Media
import com.dorderio.core.util.Logger2
internal class ImageIdCallback(
    private val photo: Media,
    private val activity: DesignEditorActivity,
    private val flow: MediaPickingFlow?,
    private val base64UploadId: String,
    private val editorActivity: DesignEditorActivity
) : (String) -> Unit {
    override fun invoke(untrimmedId: String) {
        val id = untrimmedId.trim('"')
        photo.willReplaceSvgId = id
        Logger2.log("Added image: $id (not trimmed: $untrimmedId) ${photo.paid} ${photo.getPriceCodeOrCredits()} ${photo.purchaseJson != null}")

        // Only the first matching branch runs. Uploadable media starts its upload and clears its
        // pending id. Media with purchaseJson that is included in a subscription goes to
        // obtainLicenseAndPlaceOnCanvas, and paid media with purchaseJson is cached. Remaining
        // non-uploadable media starts back removal.
        when {
            photo.isUploadable() -> {
                activity.uploadPickedMedia(flow ?: MediaPickingFlow.EDITOR_IMAGE, photo)
                activity.updateToolbarButtons()
                activity.pendingUploadIds.remove(base64UploadId)
            }
            (photo.let { it.includedInSubscription && it.purchaseJson != null }) -> {
                activity.listenForImageConversion(photo, "image")
                DesignEditorActivity.obtainLicenseAndPlaceOnCanvas(
                    activity,
                    photo,
                    flow,
                    animateScale = true
                )
            }
            photo.paid && photo.purchaseJson != null -> {
                activity.listenForImageConversion(photo, "image")
                activity.setImageCached(photo, id, true)
            }
            !photo.isUploadable() -> {
                editorActivity.startBackRemovalIfPending(2000, id)
            }
        }

        DesignEditorActivity.addLayers(activity, id)
    }
}
