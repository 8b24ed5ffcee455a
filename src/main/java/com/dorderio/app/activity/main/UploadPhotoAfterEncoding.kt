/*
 * Builds the image update payload for an encoded photo on the UI thread and passes it to the
 * activity's static image update. Background picks get a flat base_64 field. Other picks nest it
 * under source and set keep_box_size.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.activity.MediaPickingFlow
import com.dorderio.app.model.Media
import org.json.JSONObject

class UploadPhotoAfterEncoding(
    private val photo: Media,
    private val base64: String,
    private val flow: MediaPickingFlow,
    private val activity: DesignEditorActivity,
    private val justLicensed: Boolean,
    private val base64UploadId: String
) : (DesignEditorActivity) -> Unit {
    override fun invoke(fromActivity: DesignEditorActivity) {
        // A photo with willReplaceSvgId "background" uses the flat form even outside the
        // background flow.
        val user = if (flow == MediaPickingFlow.EDITOR_BACKGROUND || photo.willReplaceSvgId == "background") {
            JSONObject().put("base_64", base64)
        } else {
            JSONObject()
                .put(
                    "source",
                    JSONObject()
                        .put("base_64", base64)
                )
                .put("keep_box_size", true)
        }

        DesignEditorActivity.updateRelevantImageWithBase64(
            fromActivity,
            photo,
            activity,
            flow,
            justLicensed,
            base64UploadId,
            user
        )
    }
}
