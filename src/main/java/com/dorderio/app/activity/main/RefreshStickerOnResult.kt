/*
 * Works as a UI-thread callback: it records an edit of the given drawable sticker through the
 * activity, then invalidates the sticker view so it redraws.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.widget.stickerView.DrawableSticker
import com.dorderio.app.widget.stickerView.StickerView
import app.resources.ViewIds

internal class RefreshStickerOnResult(private val sticker: DrawableSticker) : (StickerViewEditorActivity) -> Unit {
    override fun invoke(activity: StickerViewEditorActivity) {
        activity.recordStickerEdit(sticker)
        (activity.findCachedViewById(ViewIds.stickerView) as StickerView).invalidate()
    }
}
