/*
 * Packs everything needed to place one photo into a no-argument function object, so the placement
 * can run later through placePhoto with these exact values.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.activity.MediaPickingFlow
import com.dorderio.app.model.Media
import com.dorderio.app.model.Size

internal class PlaceSelectedPhotosAction(
    val activity: DesignEditorActivity,
    val photo: Media,
    val flow: MediaPickingFlow,
    val canvasSize: Size,
    val scaleFactor: Float,
    val justLicensed: Boolean
) : () -> Unit {
    override fun invoke() {
        activity.placePhoto(photo, flow, canvasSize, scaleFactor, justLicensed)
    }
}
