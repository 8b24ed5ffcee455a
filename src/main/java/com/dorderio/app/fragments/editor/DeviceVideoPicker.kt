/*
 * Lists the device's videos for picking, reusing DevicePlayableMediaPicker's permission,
 * empty-state and list handling with its own query and messages. View type 1 gets a
 * PlayingVideoViewHolder with a VideoView and MediaController, types -2 and -1 go back to the base
 * class, and any other type gets a thumbnail VideoViewHolder. Both holders pass their binding to
 * onLaidOut. Scrolling the list or moving the app bar by more than 8dp calls refreshPlayingHolder.
 */
package com.dorderio.app.fragments.editor

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.MediaController
import android.widget.VideoView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.dorderio.app.Screen
import com.dorderio.app.model.Media
import com.dorderio.app.utilities.editor.getDeviceVideos
import com.dorderio.app.utilities.test.videoPicker
import com.dorderio.certificates.R
import com.dorderio.core.view.ProgressBar
import com.google.android.material.appbar.AppBarLayout
import app.search.StoragePermissions
import kotlin.math.abs
import resources.dpToPxInt
import app.util.ThemeUtils.getLuminance
import app.util.ThemeUtils.getViewAccentColor
import ui.isDarkTheme

class DeviceVideoPicker : DevicePlayableMediaPicker() {

    override val screen = Screen.DEVICE_VIDEO_PICKER
    override fun getPermission() = StoragePermissions.videoPermission
    override val emptyMessageRes = R.string.you_dont_seem_to_have_any_videos_on_your_device
    override fun getPermissionMessage() = R.string.s_needs_access_to_your_gallery_for_you_to_use_your_videos

    override fun queryMedia(activity: FragmentActivity) = getDeviceVideos(activity)

    /**
     * Last app bar offset passed to onOffsetChanged, starting at 0, so each callback can be
     * measured against the one before it.
     */
    private var verticalOffset = 0

    /**
     * The view types here must match those in createViewHolder so each layout gets the holder that
     * finds its views.
     */
    override fun getLayoutRes(viewType: Int) =
        when (viewType) {
            -2, -1 -> super.getLayoutRes(viewType)
            1 -> R.layout.item_video_playing
            else -> R.layout.item_video
        }

    inner class VideoViewHolder(view: View) : DevicePlayableMediaPicker.PlayableMediaViewHolder(view) {
        override fun bind(position: Int, item: Media) {
            // Binding goes through onLaidOut with a VideoBind built from this holder, the fragment
            // and the item.
            onLaidOut(position, VideoBind(this, this@DeviceVideoPicker, item))
        }

        val thumbnail: ImageView = view.findViewById(R.id.ivImage)
    }

    inner class PlayingVideoViewHolder(view: View) : DevicePlayableMediaPicker.ProgressViewHolder(view) {
        val videoView: VideoView = view.findViewById(R.id.vv)
        val mediaController = MediaController(view.context)

        override fun bind(position: Int, item: Media) {
            // The progress bar is shown before PlayingVideoBind is handed to onLaidOut.
            progressBar.visibility = View.VISIBLE

            onLaidOut(position, PlayingVideoBind(this@DeviceVideoPicker, item, this, position))
        }

        override fun updatePlayState() {
            // Play state changes only hide the controller overlay here.
            mediaController.hide()
        }

        init {
            // In a light theme, a near-black item background gets a white progress indicator
            if (!isDarkTheme(this@DeviceVideoPicker) && (abs(getLuminance(getViewAccentColor(view)) - getLuminance(Color.BLACK)) < 0.2))
                (progressBar as? ProgressBar)?.setColor(Color.WHITE)

            // Attaching the controller in init means it is set once per holder, not on every bind.
            videoView.setMediaController(mediaController)
        }
    }

    override fun createViewHolder(viewType: Int, view: View) =
        when (viewType) {
            -2, -1 -> super.createViewHolder(viewType, view)
            1 -> PlayingVideoViewHolder(view)
            else -> VideoViewHolder(view)
        }

    /**
     * Returns true only when the view holds a VideoView under R.id.vv, and stops that video's
     * playback on the way.
     */
    override fun View.isViewFullyVisible(fully: Boolean): Boolean =
            (findViewById<View>(R.id.vv) as? VideoView)?.run {
                stopPlayback()
            } != null

    override fun onCreateView(savedInstanceState: Bundle?) {
        super.onCreateView(savedInstanceState)

        // Registers the list with the videoPicker test hook.
        videoPicker.videoList.gallery.set(recyclerView)

        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Small scrolls are ignored: if dpToPxInt(8) gives 24, a dy of -30 refreshes the
                // playing holder and a dy of 20 does not.
                if (abs(dy) > dpToPxInt(8))
                    refreshPlayingHolder()
            }
        })
    }

    override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
        super.onOffsetChanged(appBarLayout, verticalOffset)

        // Compared with the previous callback, not the last refresh: going from 0 to -30 with a
        // 24px threshold refreshes, and the stored offset is updated either way.
        if (abs(verticalOffset - this.verticalOffset) > dpToPxInt(8))
            refreshPlayingHolder()

        this.verticalOffset = verticalOffset
    }
}
