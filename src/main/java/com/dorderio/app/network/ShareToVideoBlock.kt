/*
 * Sends the first path to the ADD_TO_VIDEO redirect as an image, with its extension taken from the
 * format enum name. The image is marked as a sticker only when the format is PNG. An empty path
 * list makes first() throw, and nothing here catches it.
 */
package com.dorderio.app.network

import android.content.Context
import com.dorderio.app.utilities.RedirectTarget
import com.dorderio.core.util.enumName

class ShareToVideoBlock(
    private val onDownload: OnDownload,
    private val paths: List<String>
) : (Context) -> Unit {

    override fun invoke(context: Context) {
        RedirectTarget.ADD_TO_VIDEO.redirect(
            context,
            RedirectTarget.VideoRedirect(
                uri = paths.first(),
                extension = onDownload.format.enumName,
                fromImage = true,
                asSticker = onDownload.format == Format.PNG
            )
        )
    }
}
