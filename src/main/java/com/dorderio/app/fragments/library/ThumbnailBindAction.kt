package com.dorderio.app.fragments.library

import android.widget.ImageView
import com.dorderio.core.base.recycler.RecyclerViewHolder

/**
 * Shows an icon or image once its cell is laid out: the thumbnail goes into [image] with [padding]
 * on every side. A holder rebound to another position meanwhile is left alone.
 */
internal class ThumbnailBindAction(
    private val holder: RecyclerViewHolder<*>,
    private val image: ImageView,
    private val thumbUrl: String?,
    private val padding: Int,
    private val position: Int
) : () -> Unit {
    override fun invoke() {
        // A recycled holder now shows another row, and loading here would put this thumbnail
        // there.
        if (holder.recyclerPosition != position)
            return

        // Padding is set before loading so the image is fitted inside it.
        image.setPadding(padding, padding, padding, padding)
        holder.loadImage(thumbUrl, image)
    }
}
