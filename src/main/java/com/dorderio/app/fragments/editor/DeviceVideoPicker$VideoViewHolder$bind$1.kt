package com.dorderio.app.fragments.editor

import com.dorderio.app.model.Media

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

        holder.loadVideoThumbnail(
            videoUrl,
            holder.thumbnail, 0L, null, holder,
            VideoThumbnailLoader(item), null
        )
    }
}
