/*
 * Lists audio files from the device's shared storage and plays the bound item with one shared
 * MediaPlayer. queryMedia reads MediaStore rows into Media items and returns null when the storage
 * permission is denied. loadData2 must run before playback: it builds a controller that stays on
 * screen and wires the player's listeners. The fragment itself is the controller's
 * MediaPlayerControl, forwarding each call to the player. playingUrl records which file the player
 * holds, so binding the playing row loads a file only when it changes; errors and the not-at-top
 * visibility check reset the player and clear it.
 */
package com.dorderio.app.fragments.editor

import android.database.Cursor
import android.media.MediaPlayer
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.MediaController
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.dorderio.app.Screen
import com.dorderio.app.activity.MediaPickingFlow
import com.dorderio.app.model.Media
import com.dorderio.app.utilities.test.audioPicker
import com.dorderio.certificates.R
import com.dorderio.core.base.runDelayed
import com.dorderio.core.util.PermissionUtils
import com.dorderio.core.util.trimmedText
import com.dorderio.core.util.Logger2
import app.search.StoragePermissions
import app.util.ThemeUtils
import java.io.File

class DeviceAudioPicker : DevicePlayableMediaPicker(), MediaController.MediaPlayerControl {

    override val screen get() = Screen.DEVICE_AUDIO_PICKER
    override fun getPermission() = StoragePermissions.audioPermission
    override val emptyMessageRes get() = R.string.you_dont_seem_to_have_any_audio_files_on_your_device
    override fun getPermissionMessage() = R.string.s_needs_access_to_your_gallery_for_you_to_use_your_audio_files
    private val galleryPermission get() = getPermission()

    override fun queryMedia(fa: FragmentActivity): List<Media>? {
        fun Cursor.int(columnName: String) = getInt(getColumnIndexOrThrow(columnName))
        fun Cursor.string(columnName: String) = getString(getColumnIndexOrThrow(columnName))

        val media = ArrayList<Media>()

        // A denied permission returns null rather than an empty list, so callers can tell it apart
        // from a device with no audio.
        if (!PermissionUtils.isPermissionDenied(fa, galleryPermission)) {
            // Rows come sorted by ascending id and each is inserted at index 0, so the result ends
            // in descending id order, e.g. ids 3, 7, 9 give 9, 7, 3.
            fa.contentResolver.query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                arrayOf(
                    MediaStore.Images.ImageColumns._ID,
                    MediaStore.Images.ImageColumns.DATA,
                    MediaStore.Images.ImageColumns.DATE_MODIFIED
                ),
                null,
                null,
                MediaStore.Video.Media._ID
            )?.use { cur ->
                while (cur.moveToNext()) {
                    try {
                        val assetId = cur.int(MediaStore.Images.ImageColumns._ID)
                        // A zero or negative modification time falls back to the current clock
                        // time.
                        val epochTime = cur.int(MediaStore.Images.ImageColumns.DATE_MODIFIED).toLong().takeIf { it > 0 }
                                ?: System.currentTimeMillis()
                        // A null data path becomes an empty string, which then fills mediaId, url
                        // and fileUrl alike.
                        val path = cur.string(MediaStore.Images.ImageColumns.DATA).orEmpty()

                        Media(Media.typeAsset).apply {
                            this.assetId = assetId.toString()
                            this.epochDate = epochTime
                            this.mediaId = path
                            this.url = path
                            fileUrl = path
                        }.let {
                            // An item equal to one already in the list is skipped.
                            if (!media.contains(it))
                                media.add(0, it)
                        }
                    } catch (e: Throwable) {
                        // A bad row is logged and skipped, so one failure does not end the scan.
                        Logger2.logException(e, 5)
                    }
                }

                Logger2.logVerbose("audio files fetched: ${media.size}")
            }
        } else {
            return null
        }

        return media
    }
    /**
     * One player is shared by every row and by the controller; after release in onDestroy it
     * cannot be used again.
     */
    val mediaPlayer = MediaPlayer()
    /**
     * Path of the file loaded into the player, or null when nothing is loaded; bind compares
     * against it to avoid reloading the same file.
     */
    var playingUrl: String? = null

    override fun onDestroy() {
        super.onDestroy()
        mediaPlayer.release()
    }

    override fun onItemSelected(item: Media, view: View?, position: Int) {
        // In the editor audio flow, the pager moves to the audio parts screen before the base
        // selection handling runs.
        if (mediaPickingFlow == MediaPickingFlow.EDITOR_AUDIO)
            pager?.setPage(Screen.AUDIO_PARTS)

        super.onItemSelected(item, view, position)
    }

    override fun loadData2(savedInstanceState: Bundle?) {
        super.loadData2(savedInstanceState)
        audioPicker.audioList.gallery.set(recyclerView)
        Logger2.setBottomPadding(ThemeUtils.dpToPxInt(96), recyclerView)

        // The override ignores the requested timeout, so every show() call, including those from
        // the player listeners, keeps the controller up until updatePlayState hides it.
        audioController = object : MediaController(activity) {

            // A timeout of 0 keeps the controller shown until hide() is called
            override fun show(timeout: Int) {
                super.show(0)
            }
        }

        mediaPlayer.setOnCompletionListener { audioController?.show() }
        // This completes the prepareAsync started in bind: playback starts as soon as the file is
        // ready.
        mediaPlayer.setOnPreparedListener {
            it.start()
            audioController?.show()
        }
        // Returning true marks the error as handled, so the completion listener is not called; the
        // reset and the cleared playingUrl let the next bind load a file again.
        mediaPlayer.setOnErrorListener { mp, _, _ ->
            mp.reset()
            playingUrl = null
            true
        }

        // The controller calls this fragment's MediaPlayerControl methods, which forward to
        // mediaPlayer.
        audioController!!.setMediaPlayer(this)
        audioController!!.setAnchorView(recyclerView)
    }

    override fun View.isViewFullyVisible(fullyVisibleAtTopOfScreen: Boolean): Boolean {
        // When not fully visible at the top, playback stops and the player goes back to idle so a
        // later bind reloads the file; the result is then true, otherwise false.
        if (!fullyVisibleAtTopOfScreen) {
            // If stop() throws in a state that does not allow it, the reset and the clearing of
            // playingUrl are skipped as well and the exception is only logged.
            try {
                mediaPlayer.stop()
                mediaPlayer.reset()
                playingUrl = null
            } catch (e: Throwable) {
                Logger2.logException(e, 3)
            }

            return true
        }

        return false
    }

    /**
     * View types -1 and -2 keep the base class holders; 1 is the row being played and any other
     * value a plain audio row.
     */
    override fun createViewHolder(viewType: Int, v: View) = when (viewType) {
        -2, -1 -> super.createViewHolder(viewType, v)
        1 -> PlayingAudioViewHolder(v)
        else -> AudioViewHolder(v)
    }

    /**
     * Layouts match the view types handled in createViewHolder.
     */
    override fun getLayoutRes(viewType: Int) = when (viewType) {
        -2, -1 -> super.getLayoutRes(viewType)
        1 -> R.layout.item_audio_playing
        else -> R.layout.item_audio
    }

    private var audioController: MediaController? = null

    inner class PlayingAudioViewHolder(v: View) : ProgressViewHolder(v) {
        val titleView = v.findViewById<TextView>(R.id.tvTitle)

        override fun bind(position: Int, item: Media) {
            // Titles show only the file name, e.g. /storage/emulated/0/Music/song.mp3 shows
            // song.mp3.
            titleView.text = item.fileUrl?.substringAfterLast(File.separatorChar) ?: item.fileUrl
            // Rebinding the same file leaves playback alone; a different file first resets the
            // player if one was loaded, since setDataSource needs the idle state.
            if (item.fileUrl != playingUrl) {
                try {
                    if (playingUrl != null) mediaPlayer.reset()
                    mediaPlayer.setDataSource(item.fileUrl)
                    mediaPlayer.prepareAsync()
                    playingUrl = item.fileUrl
                } catch (e: Throwable) {
                    Logger2.logException(e, 6)
                    // The error callback is deferred through runDelayed with no delay instead of
                    // being called inside bind.
                    runDelayed(0L) { onPlaybackError(position, item) }
                }
            }
        }

        override fun updatePlayState() {
            // This is the only place that hides the controller, since its show() override never
            // times out.
            audioController?.hide()
        }
    }

    inner class AudioViewHolder(v: View) : PlayableMediaViewHolder(v) {
        val titleView = v.findViewById<TextView>(R.id.tvTitle)

        override fun bind(position: Int, item: Media) {
            titleView.text = item.fileUrl?.substringAfterLast(File.separatorChar) ?: item.fileUrl
            // Items that failed to play get the unable-to-open text in brackets after the file
            // name.
            if (failedItems.contains(item))
                titleView.text = ThemeUtils.formatString(
                    R.string.s1_s2_in_brackets,
                    titleView.trimmedText,
                    ThemeUtils.getString(R.string.unable_open_file)
                )
        }
    }

    override fun canPause() = true
    override fun canSeekBackward() = true
    override fun canSeekForward() = true
    /**
     * No audio session id and no buffering progress are reported to the controller.
     */
    override fun getAudioSessionId() = 0
    override fun getBufferPercentage() = 0
    override fun getCurrentPosition() = mediaPlayer.currentPosition
    override fun getDuration() = mediaPlayer.duration
    override fun isPlaying() = mediaPlayer.isPlaying

    override fun pause() {
        mediaPlayer.pause()
    }

    override fun seekTo(i: Int) {
        mediaPlayer.seekTo(i)
    }

    override fun start() {
        mediaPlayer.start()
    }
}
