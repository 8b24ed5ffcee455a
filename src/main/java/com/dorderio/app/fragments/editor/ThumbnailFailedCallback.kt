/*
 * UI-thread handler for when thumbnail decoding throws, and it does nothing if the holder now
 * shows another position.
 */
package com.dorderio.app.fragments.editor

import com.dorderio.app.model.EditorElement

class ThumbnailFailedCallback(private val position: Int, private val thumbnail: String, private val item: EditorElement) : (Layers.ViewHolder) -> Unit {
    override fun invoke(holder: Layers.ViewHolder) {
        if (position == holder.recyclerPosition) {
            // Data-URI strings mark the item failed and show the placeholder. Any other string
            // clears the image and restores its alpha to 1.
            if (thumbnail.startsWith("data:")) {
                item.thumbUrl = "failed"
                holder.showImagePlaceholder(position, item)
            } else {
                holder.imageView.alpha = 1f
                holder.imageView.setImageDrawable(null)
            }
        }
    }
}
