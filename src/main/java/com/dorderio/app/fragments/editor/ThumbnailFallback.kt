package com.dorderio.app.fragments.editor

import com.dorderio.app.model.EditorElement

/**
 * If the holder still shows this position and has no drawable, marks the item failed and shows the
 * placeholder.
 */
class ThumbnailFallback(val holder: Layers.ViewHolder, val position: Int, val item: EditorElement) : () -> Unit {
    override fun invoke() {
        if (holder.recyclerPosition == position && holder.imageView.drawable == null) {
            item.thumbUrl = "failed"
            holder.showImagePlaceholder(position, item)
        }
    }
}
