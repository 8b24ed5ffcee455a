/*
 * Applies a loaded typeface to a text sticker, lays the text out again, adds the sticker to the
 * activity's sticker view and redraws that view.
 */
package com.dorderio.app.activity.main

import android.graphics.Typeface
import com.dorderio.app.widget.stickerView.StickerView
import app.resources.ViewIds
import app.sticker.TextSticker

internal class ApplyTypefaceAndAddSticker(private val sticker: TextSticker, private val activity: StickerViewEditorActivity) : (Typeface) -> Unit {
    override fun invoke(typeface: Typeface) {
        sticker.textPaint.typeface = typeface
        sticker.updateLayout()
        (activity.findCachedViewById(ViewIds.stickerView) as StickerView).addSticker(sticker)
        // The layout is computed a second time after the sticker joins the view, and only then is
        // the view invalidated.
        sticker.updateLayout()
        (activity.findCachedViewById(ViewIds.stickerView) as StickerView).invalidate()
    }
}
