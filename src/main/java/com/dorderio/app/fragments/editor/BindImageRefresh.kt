/*
 * Requests a thumbnail for the item, but only when the holder is not dirty and still shows the
 * same position.
 */
package com.dorderio.app.fragments.editor

import com.dorderio.app.model.EditorElement

class BindImageRefresh(val position: Int, val item: EditorElement) : (Layers.ViewHolder, Boolean) -> Unit {
    override fun invoke(holder: Layers.ViewHolder, dirty: Boolean) {
        if (!dirty && position == holder.recyclerPosition) {
            holder.requestThumbnailIfNeeded(position, item)
        }
    }
}
