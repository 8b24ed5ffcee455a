package com.dorderio.app.fragments.editor

import com.dorderio.app.model.EditorElement

/**
 * Shows the item's image placeholder when the holder is not dirty and still shows this position.
 */
class ThumbnailRefresh(val position: Int, val item: EditorElement) : (Layers.ViewHolder, Boolean) -> Unit {
    override fun invoke(holder: Layers.ViewHolder, dirty: Boolean) {
        if (!dirty && position == holder.recyclerPosition)
            holder.showImagePlaceholder(position, item)
    }
}
