package com.dorderio.app.fragments.editor

import android.widget.ImageView

/**
 * After a successful load, switches the image view to CENTER_CROP, but only if the holder still
 * shows this position.
 */
class PlaceholderScaleType(private val position: Int) : (Layers.ViewHolder, Boolean) -> Unit {
    override fun invoke(holder: Layers.ViewHolder, success: Boolean) {
        if (success && holder.recyclerPosition == position)
            holder.imageView.scaleType = ImageView.ScaleType.CENTER_CROP
    }
}
