/*
 * Reacts to a check for a PNG version of a sticker: if one exists the media is added as an ELEMENT
 * sticker, otherwise an error snackbar is shown with its color resolved against the owner
 * activity.
 */
package com.dorderio.app.activity.main

import app.util.ThemeUtils

import com.dorderio.app.model.Media
import com.dorderio.app.widget.stickerView.DrawableSticker
import com.dorderio.certificates.R


internal class PngCheckResult(
    private val pngExists: Boolean,
    private val media: Media,
    private val owner: StickerViewEditorActivity
) : (StickerViewEditorActivity) -> Unit {
    override fun invoke(activity: StickerViewEditorActivity) {
        if (pngExists)
            activity.addOrReplaceDrawableSticker(media, DrawableSticker.Type.ELEMENT)
        else
        activity.showSnackbarWithAction(R.string.sorry_we_couldnt_find_a_png_version_of_this_sticker, color = ThemeUtils.getColor(R.color.error, owner))
    }
}
