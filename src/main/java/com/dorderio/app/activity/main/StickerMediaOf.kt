/*
 * Returns a drawable sticker's media, or null for any other element source.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.Media
import com.dorderio.app.widget.stickerView.DrawableSticker
import app.sticker.ElementSource

internal object StickerMediaOf : (ElementSource) -> Media? {
    override fun invoke(sticker: ElementSource) = (sticker as? DrawableSticker)?.media
}
