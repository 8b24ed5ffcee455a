/*
 * Runs as a background step that checks the media URL with checkStaticLink. It then passes the
 * result, the media and the activity to SvgLinkUiUpdate on the UI thread.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.Media
import com.dorderio.app.utilities.checkStaticLink
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

internal class SvgPingOnAsync(private val media: Media, private val activity: StickerViewEditorActivity) : (AnkoAsyncContext<StickerViewEditorActivity>) -> Unit {
    override fun invoke(context: AnkoAsyncContext<StickerViewEditorActivity>) {
        // media.url must be non-null here; a null URL throws before any UI update.
        val validLink = checkStaticLink(media.url!!)

        context.uiThread(SvgLinkUiUpdate(validLink, media, activity))
    }
}
