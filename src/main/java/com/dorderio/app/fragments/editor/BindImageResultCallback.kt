/*
 * Handles the result of a thumbnail load for the page bound at position.
 */
package com.dorderio.app.fragments.editor

import android.graphics.Color
import app.model.DesignPage

class BindImageResultCallback(
    private val position: Int,
    private val item: DesignPage
) : (PageOrder.ViewHolder, Boolean) -> Unit {
    override fun invoke(holder: PageOrder.ViewHolder, isReady: Boolean) {
        (holder.recycler as? PageOrder)?.let { order ->
            if ((isReady || order.readyPageIds.contains(item.designId)) && holder.recyclerPosition == position)
                holder.previewCard.setCardBackgroundColor(Color.TRANSPARENT)
            else if (!isReady && holder.recyclerPosition == position) {
                val project = order.project
                order.activity?.let { activity ->
                    project.updatePage(activity, position + 1, item)
                }
            }
        }
    }
}
