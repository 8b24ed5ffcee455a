/*
 * Carries a loaded SVG string and its sticker settings to the UI thread, where invoke passes them
 * unchanged to addOrReplaceSvgStickerFromString.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.Media
import com.dorderio.app.widget.stickerView.DrawableSticker
import org.jetbrains.anko.AnkoAsyncContext

internal class SvgStringLoaded(
    private val svg: String,
    private val media: Media,
    private val type: DrawableSticker.Type,
    private val stickerToReplace: DrawableSticker?,
    private val downloadId: String,
    private val modify: (DrawableSticker.(AnkoAsyncContext<StickerViewEditorActivity>) -> Boolean)?,
    private val recordReplace: Boolean
) : (StickerViewEditorActivity) -> Unit {
    /**
     * No pending-download check is made here; SvgFileLoader checks before posting this.
     */
    override fun invoke(activity: StickerViewEditorActivity) =
        activity.addOrReplaceSvgStickerFromString(
            svg,
            media,
            type,
            stickerToReplace,
            downloadId,
            modify,
            recordReplace
        )
}
