/*
 * Sets a new typeface on the selected text sticker, recomputes its layout, records the edit
 * through the activity and redraws the sticker view.
 */
package com.dorderio.app.activity.main

import android.graphics.Typeface
import com.dorderio.app.widget.stickerView.StickerView
import app.resources.ViewIds
import app.sticker.TextSticker

internal class ApplyTypefaceAndRecord(private val selectedSticker: TextSticker, private val activity: StickerViewEditorActivity) : (Typeface) -> Unit {
    override fun invoke(typeface: Typeface) {
        selectedSticker.textPaint.typeface = typeface
        selectedSticker.updateLayout()
        // The edit is recorded only after the layout is recomputed, so it sees the sticker with
        // its new typeface.
        activity.recordStickerEdit(selectedSticker)
        (activity.findCachedViewById(ViewIds.stickerView) as StickerView).invalidate()
    }
}
