/*
 * Sets up a playing video cell. It sizes the VideoView from the item's size scaled into the
 * picker, points it at the item's local file and starts playback once the view is prepared.
 * Playback errors are passed to the holder's onPlaybackError with the position and item.
 */
package com.dorderio.app.fragments.editor

import android.view.View
import android.view.ViewGroup
import com.dorderio.app.model.Media
import com.dorderio.app.utilities.scaledSize
import androidx.core.net.toUri
import util.dp
import java.io.File

class PlayingVideoBinder(
    val picker: DeviceVideoPicker,
    val item: Media,
    val holder: DeviceVideoPicker.PlayingVideoViewHolder,
    val position: Int
) : () -> Unit {
    override fun invoke() {
        // A width of 0 means the size is unknown; WRAP_CONTENT is then used for both dimensions,
        // and the height is chosen by the width check too.
        val size = picker.scaledSize(item.size, padding = 4.dp)
        holder.videoView.layoutParams.width =
            if (size.width > 0f) size.width.toInt() else ViewGroup.LayoutParams.WRAP_CONTENT
        holder.videoView.layoutParams.height =
            if (size.width > 0f) size.height.toInt() else ViewGroup.LayoutParams.WRAP_CONTENT
        // The layout params were changed in place, which does not trigger a layout by itself.
        holder.videoView.requestLayout()

        // fileUrl must be set here; a null path throws before any listener is attached.
        holder.videoView.setVideoURI(File(item.fileUrl!!).toUri())
        holder.videoView.setOnPreparedListener {
            // The prepare callback is async, so it starts playback only if the holder still shows
            // this position.
            if (position == holder.recyclerPosition) {
                // The progress bar is hidden only when playback actually starts for this position.
                holder.progressBar.visibility = View.GONE
                holder.videoView.start()
            }
        }

        holder.videoView.setOnErrorListener { _, _, _ ->
            holder.onPlaybackError(position, item)
            // Returning true marks the error as handled, which suppresses the VideoView's own
            // error dialog.
            true
        }
    }
}

/** The name DeviceVideoPicker.PlayingVideoViewHolder binds its cell with. */
typealias PlayingVideoBind = PlayingVideoBinder
