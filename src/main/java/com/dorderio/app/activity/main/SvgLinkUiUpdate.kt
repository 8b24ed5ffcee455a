package com.dorderio.app.activity.main

import com.dorderio.app.model.Media
import com.dorderio.app.widget.stickerView.DrawableSticker

/**
 * Places the element from its PNG version when that link answers; otherwise it goes on the canvas
 * from its SVG after all.
 */
internal class SvgLinkUiUpdate(
    private val validLink: Boolean,
    private val media: Media,
    private val activity: StickerViewEditorActivity
) : (StickerViewEditorActivity) -> Unit {
    override fun invoke(it: StickerViewEditorActivity) {
        if (validLink) {
            activity.addOrReplaceDrawableSticker(media, DrawableSticker.Type.ELEMENT)
        } else {
            // Only the text after the last dot changes, e.g. "a/b.png" becomes "a/b.svg". A url
            // without a dot is left unchanged.
            media.url = media.url?.replaceAfterLast('.', "svg")
            activity.addOrReplaceSvgFromUrl(media)
        }
    }
}
