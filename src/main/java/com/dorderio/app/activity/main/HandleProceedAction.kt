/*
 * After a photo is chosen, this briefly blocks the UI, either routes the photo to the tools
 * fragment or closes the pull-out picker, then expands the app bar and places the photo.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.activity.MediaPickingFlow
import com.dorderio.app.model.Event
import com.dorderio.app.model.Media
import com.dorderio.core.base.blockUiBriefly

class HandleProceedAction(private val photo: Media, private val event: Event, private val activity: DesignEditorActivity) : () -> Unit {

    override fun invoke() {
        blockUiBriefly()

        // Posted only when a tools fragment exists; the target falls back to background, and the
        // fragment's hashCode identifies the participant.
        if (photo.willReplaceSvgId != null || event.flow == MediaPickingFlow.EDITOR_BACKGROUND) {
            activity.toolsFragment?.let {
                Event(
                    event.command,
                    photo.willReplaceSvgId ?: "background",
                    participant = it.hashCode(),
                    media = photo,
                    flow = event.flow
                ).post(0)
            }
        } else
            activity.closePullOutPicker()
        activity.setAppBarExpanded(true)
        with(activity) {
            // event.flow must be set here, or the !! throws.
            placeSelectedPhotos(photo, event.flow!!)
        }
    }
}
