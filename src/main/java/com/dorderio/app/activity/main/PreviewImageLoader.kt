/*
 * Configures a Picasso request for a preview image. It always loads from the cache only, never the
 * network, and uses the real preview size when one is known.
 */
package com.dorderio.app.activity.main

import android.view.Gravity
import com.dorderio.app.model.Size
import com.dorderio.app.utilities.placeholderDrawable
import com.dorderio.core.base.recycler.Recycler
import com.dorderio.core.util.placeholderOrBrokenImage
import com.dorderio.core.util.resizeToDisplay
import com.dorderio.core.util.resizeToFloatSize
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.RequestCreator

internal class PreviewImageLoader(private val previewRealSize: Size?) : (Recycler<*>, RequestCreator) -> Unit {
    override fun invoke(rv: Recycler<*>, rc: RequestCreator) {
        rc.networkPolicy(NetworkPolicy.OFFLINE)

        // With no size, or a width or height that is zero or negative, it falls back to
        // display-sized resizing with no placeholder.
        if (previewRealSize == null)
            rc.resizeToDisplay(0, 0)
        else if (!(previewRealSize.width > 0f && previewRealSize.height > 0f))
            rc.resizeToDisplay(0, 0)
        else
            rc.placeholderOrBrokenImage(rv.activity.placeholderDrawable(previewRealSize, null), true).resizeToFloatSize(previewRealSize.width, previewRealSize.height).centerCrop(
                Gravity.TOP or Gravity.START)
    }
}
