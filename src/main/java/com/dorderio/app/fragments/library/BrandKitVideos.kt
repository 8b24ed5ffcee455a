/*
 * Lists the brand kit videos, cached in the context's video lists under key 0, the top level.
 * Adding starts either from an "argAction" argument or from a "cmdAddVideo" event for this screen.
 * An uploaded file is posted as a new video and put at the front of the list. Rows switch to view
 * type 187 to play in place, and stopPlayback reports whether a row was playing or about to.
 */
package com.dorderio.app.fragments.library

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.VideoView
import app.model.VideoAsset
import app.resources.EnvironmentConfig
import com.dorderio.app.Screen
import com.dorderio.app.activity.MediaPickingFlow
import com.dorderio.app.activity.VideoPickerActivity
import com.dorderio.app.fragments.ViewClickDispatcher
import com.dorderio.app.model.Event
import com.dorderio.app.model.Media
import com.dorderio.app.model.getBrandKitVideos
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.utilities.isVideoEnabled
import com.dorderio.app.utilities.toRequestBody
import com.dorderio.certificates.R
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.core.util.loadPath
import com.dorderio.core.util.FragmentArgs
import org.json.JSONObject

/**
 * The brand kit videos. A tap on play turns the row into a player (view type 187 of
 * [PlayableBrandKitElements]). Videos are added with the video picker where the app makes videos,
 * and in the video app otherwise.
 */
class BrandKitVideos : PlayableBrandKitElements<VideoAsset>() {
    override val screen = Screen.BRAND_KIT_VIDEOS

    override val assetType: BrandKitAssetType get() = BrandKitAssetType.VIDEO

    override val emptyFlows: List<MediaPickingFlow> = listOf(MediaPickingFlow.LIBRARY_VIDEO)

    /**
     * The cache map holds lists of any BrandKitAsset, so the list under 0 is cast to videos.
     */
    @Suppress("UNCHECKED_CAST")
    override val cachedItems: MutableList<VideoAsset>?
        get() = getBrandKitVideos(brandKitContext)[0L] as MutableList<VideoAsset>?

    override fun saveItems(array: ArrayList<VideoAsset>?) {
        // A null list removes the entry, since ConcurrentHashMap does not accept null values.
        if (array != null)
            getBrandKitVideos(brandKitContext)[0L] = array
        else
            getBrandKitVideos(brandKitContext).remove(0L)
    }

    override fun parseItem(item: JSONObject): VideoAsset = VideoAsset(item)

    override fun cloneItem(item: VideoAsset): VideoAsset = item.clone() as VideoAsset

    override fun newItemWithNames(type: String): VideoAsset = VideoAsset(type)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Only on first creation, so a recreated fragment does not start the add flow again.
        if (savedInstanceState == null)
            consumeAction()
    }

    /**
     * BrandAssets passes "argAction" when it was opened to add a video: an add type ("ADD",
     * "ADD_EXTRA") or the ordinal of the video part type to start from. Either starts the add flow
     * once.
     */
    private fun consumeAction() {
        val args = arguments ?: return

        if (args.containsKey("argAction")) {
            // Removed from the arguments so the action is taken once, even if the event arrives
            // more than once.
            args.remove("argAction")
            addFlowPending = true
        }
    }

    override fun onEventMainThread(event: Event) {
        super.onEventMainThread(event)

        // Acts only on add events addressed to this screen's ordinal, while the fragment is added;
        // the flag may have been set earlier in onCreate.
        if (event.command == "cmdAddVideo" && event.number == screen.ordinal && isAdded) {
            consumeAction()

            if (addFlowPending) {
                addFlowPending = false
                setFolder()
            }
        }
    }

    /** Adds a video: picked on the device when this app makes videos, otherwise in the video app. */
    override fun setFolder(type: String, assetType: BrandKitAssetType) {
        if (!checkAccess("Brand Kit Videos"))
            return

        val activity = activity ?: return

        // With videos enabled the device picker opens for this context; otherwise click action 22
        // is dispatched on the root view, and only if that view exists.
        if (isVideoEnabled)
            startActivity(FragmentArgs.createIntent(
                activity, VideoPickerActivity::class.java,
                "argMediaPickingFlow" to MediaPickingFlow.LIBRARY_VIDEO.name,
                "argBrandKitContext" to brandKitContext.ordinal
            ))
        else
            view?.let { ViewClickDispatcher(this, 22).onClick(it) }
    }

    /** The uploaded video becomes a brand kit video. */
    override fun onPhotoUploaded(flow: MediaPickingFlow, media: Media) {
        // The uploaded URL serves as both source and file, and the video goes into the folder
        // currently shown.
        val video = VideoAsset()
        video.source = media.url
        video.file = media.url
        video.folderId = currentFolderId

        setLoading(true)

        // Loading is turned off whether or not the server returned a video that parses.
        FirestarterK<JSONObject>(
            activity, baseEndpoint, video.toJson().toRequestBody(), EnvironmentConfig.getApiUrl(),
            completion = { result ->
                val created = result.result?.let { parseItem(it) }

                if (created != null) {
                    // Marked as just created, added to the context's cache for its folder, then
                    // inserted into the list.
                    created.justCreated = true
                    created.addToContext(brandKitContext, created.folderId, true)
                    addItemAfterCreate(created)
                } else
                    showConnectionError(false)

                setLoading(false)
            }
        )
    }

    override fun stopPlayback(v: View, isDetached: Boolean): Boolean {
        val player = v.findViewById<VideoView>(R.id.videoView) ?: return false
        // The tag counts a start that bind requested while the player is still preparing, when
        // isPlaying is still false.
        val wasPlaying = player.isPlaying || player.tag == true
        player.stopPlayback()
        // Reset so the next call reports false until the row is bound again.
        player.tag = false
        return wasPlaying
    }

    override fun getLayoutRes(viewType: Int): Int = when (viewType) {
        0 -> R.layout.item_brand_kit_video
        187 -> R.layout.item_brand_kit_video_playing
        1, 2 -> R.layout.item_brand_kit_video_add
        else -> super.getLayoutRes(viewType)
    }

    override fun createViewHolder(viewType: Int, v: View): RecyclerViewHolder<VideoAsset> = when (viewType) {
        0 -> VideoViewHolder(v)
        187 -> PlayingViewHolder(v)
        else -> super.createViewHolder(viewType, v)
    }

    inner class VideoViewHolder(v: View) : PlayableMediaViewHolder(v) {
        val ivImage: ImageView = v.findViewById(R.id.ivImage)

        override fun bind(position: Int, item: VideoAsset) {
            super.bind(position, item)

            loadPath(item.thumbUrl).fit().centerCrop().into(ivImage)
            itemView.alpha = if (item in failedItems) 0.5f else 1f
        }
    }

    inner class PlayingViewHolder(v: View) : ProgressViewHolder(v) {
        val videoView: VideoView = v.findViewById(R.id.videoView)

        override fun bind(position: Int, item: VideoAsset) {
            super.bind(position, item)

            progressBar.visibility = View.VISIBLE
            // Marks the start request before prepare so stopPlayback counts this row as playing.
            videoView.tag = true
            // The progress stays visible until the video is prepared, then playback loops.
            videoView.setOnPreparedListener {
                progressBar.visibility = View.GONE
                it.isLooping = true
            }
            videoView.setOnErrorListener { _, _, _ ->
                showOpenError(position, item)
                // Returning true marks the error as handled, so no completion callback follows the
                // open error.
                true
            }
            videoView.setVideoPath(item.playbackUrl)
            videoView.start()
        }

        override fun resetProgress() {
            progressBar.visibility = View.GONE
        }
    }
}
