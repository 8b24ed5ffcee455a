/*
 * True only for DrawableSticker instances; null gives false.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.widget.stickerView.DrawableSticker

object IsDrawableSticker : (Any?) -> Boolean {
    override fun invoke(sticker: Any?) = sticker is DrawableSticker
}
