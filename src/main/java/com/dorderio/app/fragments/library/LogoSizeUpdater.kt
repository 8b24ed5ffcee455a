/*
 * After an image load finishes, records the loaded drawable's intrinsic width and height on the
 * brand kit image, but only when the load succeeded; a failed load leaves the image untouched.
 */
package com.dorderio.app.fragments.library

import android.widget.ImageView
import com.dorderio.app.model.BrandKitImage
import com.dorderio.app.model.Size
import com.dorderio.core.base.recycler.RecyclerViewHolder

private class LogoSizeUpdater(
    private val value: BrandKitImage?,
    private val ivImage: ImageView
) : (RecyclerViewHolder<*>, Boolean) -> Unit {
    override fun invoke(holder: RecyclerViewHolder<*>, success: Boolean) {
        if (success) {
            value?.size = Size(ivImage.drawable.intrinsicWidth, ivImage.drawable.intrinsicHeight)
            // The new-item flag is cleared only once a real size is known.
            value?.justCreated = false
        }
    }
}
