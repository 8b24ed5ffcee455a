/*
 * Handles the thumbnail bitmap made for a picked video. It saves the bitmap as a JPEG in the
 * cache, sets it as the media's thumb URL and starts the upload. If the bitmap is null or any step
 * fails, it removes the pending upload ID and refreshes the editor and toolbar.
 */
package com.dorderio.app.activity.main

import android.graphics.Bitmap
import com.dorderio.app.activity.MediaPickingFlow
import com.dorderio.app.model.Media
import helpers.fileToUri
import com.dorderio.core.util.Logger2
import java.io.File

class VideoThumbSaveCallback(
    private val replaceId: String,
    private val video: Media,
    private val flow: MediaPickingFlow?
) : (DesignEditorActivity, Bitmap?) -> Unit {
    override fun invoke(activity: DesignEditorActivity, bitmap: Bitmap?) {
        if (bitmap != null) {
            val media = video
            val pickingFlow = flow

            var t: Throwable? = null

            try {
                // The file name is fixed, so each call overwrites the previous thumbnail.
                val thumbFile = File(activity.cacheDir, "video_thumb.jpg")

                thumbFile.outputStream().use {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it)
                }

                media.thumbUrl = thumbFile.fileToUri().toString()

                // A null flow defaults to EDITOR_VIDEO.
                activity.uploadPickedMedia(pickingFlow ?: MediaPickingFlow.EDITOR_VIDEO, media)
            } catch (e: Throwable) {
                t = e
                Logger2.printStackTrace(e)
            }

            // This cleanup runs after the catch, and only when an exception was caught. On success
            // the upload keeps its pending ID.
            if (t != null) {
                val id = replaceId
                activity.pendingUploadIds.remove(id)
                activity.refresh(false)
                activity.updateToolbarButtons()
            }
        } else {
            activity.pendingUploadIds.remove(replaceId)
            activity.refresh(false)
            activity.updateToolbarButtons()
        }
    }
}
