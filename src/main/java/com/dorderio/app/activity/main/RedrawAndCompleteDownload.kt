/*
 * Holds the download id in a shared ref, so the id used is whatever the ref holds when the step
 * runs, not when it was built.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.widget.stickerView.StickerView
import kotlin.jvm.internal.Ref
import app.resources.ViewIds

/**
 * Main-thread step that redraws the sticker view and marks the download finished, ending its
 * pending state.
 */
class RedrawAndCompleteDownload(
    private val downloadId: Ref.ObjectRef<String>
) : (StickerViewEditorActivity) -> Unit {
    override fun invoke(activity: StickerViewEditorActivity) {
        activity.findViewById<StickerView>(ViewIds.stickerView).invalidate()
        activity.completeStickerDownload(downloadId.element)
    }
}
