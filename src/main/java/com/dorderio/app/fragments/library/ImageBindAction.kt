package com.dorderio.app.fragments.library

import com.dorderio.app.model.BrandKitImage

/**
 * Shows an image once its cell is laid out: the thumbnail goes into the image with [padding] on
 * every side. A holder rebound to another position meanwhile is left alone.
 */
internal class ImageBindAction(
    private val holder: BrandKitImages.ViewHolder,
    private val item: BrandKitImage,
    private val padding: Int,
    private val position: Int
) : () -> Unit {
    override fun invoke() {
        if (holder.recyclerPosition != position)
            return

        holder.ivImage.setPadding(padding, padding, padding, padding)
        holder.loadImage(item.thumbUrl, holder.ivImage)
    }
}
