/*
 * True when the source is a drawable sticker whose media license id equals the licensed item's.
 * Other sources, or stickers without media, give null, which matches only a null license id.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.StockMedia
import com.dorderio.app.widget.stickerView.DrawableSticker
import app.sticker.ElementSource

internal class LicenseIdMatches(private val licensedItem: StockMedia) : (ElementSource) -> Boolean {
    override fun invoke(sticker: ElementSource) = (sticker as? DrawableSticker)?.media?.licenseId == licensedItem.licenseId
}
