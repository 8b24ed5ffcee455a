/*
 * Completes the pending sticker download on the UI thread, reading downloadId only when it runs so
 * that a re-keyed id is used.
 */
package com.dorderio.app.activity.main

import kotlin.jvm.internal.Ref

internal class CompleteDownloadCallback(private val downloadId: Ref.ObjectRef<String>) : (StickerViewEditorActivity) -> Unit {
    override fun invoke(activity: StickerViewEditorActivity) {
        activity.completeStickerDownload(downloadId.element)
    }
}
