/*
 * Invoked with the editor activity. It looks up the sticker view by ViewIds.stickerView on every
 * call instead of caching it, then adds the sticker it was built with.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.widget.stickerView.DrawableSticker
import com.dorderio.app.widget.stickerView.StickerView
import app.resources.ViewIds

/**
 * Main-thread step that adds a newly built sticker to the editor's sticker view.
 */
class AddNewStickerToView(
    private val sticker: DrawableSticker
) : (StickerViewEditorActivity) -> Unit {
    override fun invoke(activity: StickerViewEditorActivity) {
        activity.findViewById<StickerView>(ViewIds.stickerView).run {
            addSticker(sticker)
        }
    }
}
