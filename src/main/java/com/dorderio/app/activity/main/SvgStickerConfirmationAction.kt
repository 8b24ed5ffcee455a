/*
 * Acts as the OK handler of the SVG dialog and decides how the media becomes a sticker. The shared
 * flag holds the checkbox state at click time. Accepted terms add the SVG from its inline string
 * or from its URL. Otherwise a PNG url is used, or else an svg URL is rewritten to png and checked
 * in the background.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.activity.main.StickerViewEditorActivity.Companion.addOrReplaceSvgSticker
import android.content.DialogInterface
import com.dorderio.app.model.Media
import com.dorderio.app.widget.stickerView.DrawableSticker
import com.dorderio.core.util.doAsyncDefault
import kotlin.jvm.internal.Ref

internal class SvgStickerConfirmationAction(
    private val acceptedSvgTerms: Ref.BooleanRef,
    private val media: Media,
    private val pngUrl: String?,
    private val activity: StickerViewEditorActivity
) : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        if (acceptedSvgTerms.element && media.svgString != null) {
            media.thumbUrl = pngUrl
            activity.addOrReplaceSvgSticker(media.svgString!!, media)
        } else if (acceptedSvgTerms.element) {
            activity.addOrReplaceSvgFromUrl(media)
        } else if (pngUrl != null) {
            media.svgString = null
            // Only free media gets its url switched to the PNG; paid media changes just its
            // thumbnail.
            if (!media.paid) media.url = pngUrl
            media.thumbUrl = pngUrl
            activity.addOrReplaceDrawableSticker(media, DrawableSticker.Type.ELEMENT)
        } else if (media.url?.endsWith("svg", true) == true) {
            // Example: a url ending "a.svg" becomes "a.png"; endsWith ignores case, so "a.SVG"
            // also takes this path.
            media.url = media.url!!.replaceAfterLast('.', "png")
            media.thumbUrl = media.url
            activity.doAsyncDefault(SvgPingOnAsync(media, activity))
        } else {
            activity.addOrReplaceDrawableSticker(media, DrawableSticker.Type.ELEMENT)
        }
    }
}
