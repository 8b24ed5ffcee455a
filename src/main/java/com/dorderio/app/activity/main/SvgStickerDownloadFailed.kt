/*
 * On the UI thread, reports a failed SVG sticker load and then marks its download as complete.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.utilities.handleLoadFailure

internal class SvgStickerDownloadFailed(private val downloadId: String) : (StickerViewEditorActivity) -> Unit {
    override fun invoke(activity: StickerViewEditorActivity) {
        activity.handleLoadFailure()
        activity.completeStickerDownload(downloadId)
    }
}
