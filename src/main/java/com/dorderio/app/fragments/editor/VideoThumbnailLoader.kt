/*
 * Sizes a video thumbnail request to the list's cell. It resizes by the video's aspect ratio when
 * both dimensions are known, and otherwise fits the request into the cell size.
 */
package com.dorderio.app.fragments.editor

import com.dorderio.app.model.Media
import com.dorderio.app.model.Size
import com.dorderio.app.utilities.scaledSize
import com.dorderio.core.base.recycler.Recycler
import com.dorderio.core.util.fitInto
import com.squareup.picasso.RequestCreator
import util.dp

class VideoThumbnailLoader(
    val item: Media
) : (Recycler<*>, RequestCreator) -> Unit {
    override fun invoke(recycler: Recycler<*>, creator: RequestCreator) {
        // Both dimensions must be positive to resize by aspect ratio; otherwise the thumbnail is
        // fitted into the list's cell size.
        if (item.size.width > 0f && item.size.height > 0f)
            // The same 4.dp padding is used as in PlayingVideoBinder's scaledSize call.
            creator.resizeToFit(item.size, recycler, padding = 4.dp)
        else
            creator.fitInto(recycler, padding = 4.dp)
    }
}

/** Resizes to [size] scaled into the list's cell (keeping its aspect ratio), less [padding]. */
private fun RequestCreator.resizeToFit(size: Size, recycler: Recycler<*>, padding: Int): RequestCreator =
    recycler.scaledSize(size, padding).let { resize(it.width.toInt(), it.height.toInt()) }
