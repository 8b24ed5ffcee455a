/*
 * Once the canvas size is known, asks the activity to add the stored video to the canvas at that
 * size.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.activity.MediaPickingFlow
import com.dorderio.app.model.Media
import com.dorderio.app.model.Size

internal class ProcessAndPlaceVideoCallback(
    private val activity: DesignEditorActivity,
    private val video: Media,
    private val flow: MediaPickingFlow
) : (Size) -> Unit {
    override fun invoke(canvasSize: Size) {
        activity.addVideoToCanvas(video, canvasSize)
    }
}
