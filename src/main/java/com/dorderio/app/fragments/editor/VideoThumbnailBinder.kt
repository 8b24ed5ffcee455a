/*
 * Binds a device video cell's thumbnail. It picks the path (empty for items that failed before)
 * and asks the holder's list to load the frame at time 0 into the thumbnail view.
 * VideoThumbnailLoader sizes the request.
 */
package com.dorderio.app.fragments.editor

import android.widget.ImageView
import com.dorderio.app.model.Media
import com.dorderio.core.base.recycler.Recycler
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.squareup.picasso.RequestCreator

class VideoThumbnailBinder(
    val holder: DeviceVideoPicker.VideoViewHolder,
    val picker: DeviceVideoPicker,
    val item: Media
) : () -> Unit {
    override fun invoke() {
        // An empty URL is used for items that failed to play before, so their thumbnail is not
        // fetched again from the file.
        val videoUrl =
            if (picker.failedItems.contains(item)) "" else item.fileUrl!!

        // No tag and no completion callback are passed; the holder itself is the data.
        holder.loadVideoThumbnail(
            videoUrl,
            holder.thumbnail, 0L, null, holder,
            VideoThumbnailLoader(item), null
        )
    }
}

/** The name DeviceVideoPicker.VideoViewHolder binds its cells with. */
typealias VideoBind = VideoThumbnailBinder

/** Loads the frame at [time] of the video at [path] into [target], through the holder's list. */
fun <T, C> RecyclerViewHolder<T>.loadVideoThumbnail(
    path: String?, target: ImageView, time: Long, tag: Any?, data: C,
    resize: (Recycler<T>.(RequestCreator) -> Unit)?,
    callback: (C.(Boolean) -> Unit)?
) {
    // With no recycler attached the call does nothing.
    recycler?.loadVideoFrame(path, target, time, tag, data, resize, callback)
}
