/*
 * Applies a loaded typeface to a text sticker, recomputes its layout, adds it to the activity's
 * sticker view and redraws the view.
 */
package com.dorderio.app.activity.main

import android.graphics.Typeface
import com.dorderio.app.widget.stickerView.StickerView
import app.resources.ViewIds
import app.sticker.TextSticker

internal class ApplyTypefaceAndAddStickerAgain(private val sticker: TextSticker, private val activity: StickerViewEditorActivity) : (Typeface) -> Unit {
    override fun invoke(typeface: Typeface) {
        sticker.textPaint.typeface = typeface
        sticker.updateLayout()
        (activity.findCachedViewById(ViewIds.stickerView) as StickerView).addSticker(sticker)
        // The layout is recomputed again once the sticker is in the view, before the view is
        // invalidated.
        sticker.updateLayout()
        (activity.findCachedViewById(ViewIds.stickerView) as StickerView).invalidate()
    }
}
