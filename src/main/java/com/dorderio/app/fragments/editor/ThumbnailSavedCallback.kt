/*
 * UI-thread result handler for DecodeThumbnailTask, and it ignores holders that now show another
 * position.
 */
package com.dorderio.app.fragments.editor

import android.graphics.Bitmap
import com.dorderio.app.model.EditorElement
import java.io.File

class ThumbnailSavedCallback(
        private val position: Int,
        private val bitmap: Bitmap?,
        private val thumbFile: File,
        private val item: EditorElement
) : (Layers.ViewHolder) -> Unit {
    override fun invoke(holder: Layers.ViewHolder) {
        if (position == holder.recyclerPosition) {
            // The saved file is shown only when decoding gave a bitmap and the file exists. A null
            // bitmap from undecodable bytes marks the item failed and shows the placeholder.
            if (bitmap != null && thumbFile.exists()) {
                holder.showThumbnail(position, item, thumbFile)
            } else {
                item.thumbUrl = "failed"
                holder.showImagePlaceholder(position, item)
            }
        }
    }
}
