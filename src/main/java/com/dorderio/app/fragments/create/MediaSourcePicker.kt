/*
 * Shows a list of media sources, such as camera, microphone, gallery, clipboard, YouTube, cloud
 * apps, SVG, GIF and a fade transition, and turns the user's choice into a Media that it hands to
 * the rest of the app. onCreate copies the fragment arguments into private fields, and the list
 * filter, the view binding and every routing decision read those fields afterwards. A tap passes
 * through permission checks, then openSource starts an external activity with a request code,
 * opens a dialog, or shows a child screen. onActivityResult turns whatever comes back into a
 * Media, and finishWithMedia posts a cmdMediaSelected event and may finish the host activity.
 * Permission requests use the item's ordinal as the request code, and onRequestPermissionsResult
 * maps that code back through App.values().
 */
package com.dorderio.app.fragments.create

import ui.isActive
import com.dorderio.core.base.recycler.RecyclerViewHolder
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.text.InputType
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import org.jetbrains.anko.uiThread
import util.withArguments
import com.dorderio.app.Screen
import com.dorderio.app.activity.MediaPickingFlow
import com.dorderio.app.activity.main.EditorActivity
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.Event
import com.dorderio.app.model.Media
import com.dorderio.app.model.Size
import com.dorderio.app.model.VideoPart
import com.dorderio.app.utilities.App
import com.dorderio.app.utilities.createTempPicture
import com.dorderio.app.utilities.parseSvg
import com.dorderio.app.utilities.test.TestKey
import com.dorderio.app.utilities.test.audioPicker
import com.dorderio.app.utilities.test.elementPicker
import com.dorderio.app.utilities.test.imagePicker
import com.dorderio.app.utilities.test.resetTestKey
import com.dorderio.app.utilities.test.videoPicker
import com.dorderio.app.utilities.userPrefs
import com.dorderio.app.utilities.youtubeVideoId
import com.dorderio.certificates.R
import com.dorderio.core.activity.ContainerActivity
import com.dorderio.core.fragment.Transition
import com.dorderio.core.util.AudioProvider
import com.dorderio.core.util.ImageProvider
import com.dorderio.core.util.MediaProvider
import com.dorderio.core.util.UrlFromClipboardActivity
import com.dorderio.core.util.VideoProvider
import com.dorderio.core.util.anyDenied
import com.dorderio.core.util.cacheFrom
import com.dorderio.core.util.assertPermissions
import com.dorderio.core.util.doAsync
import com.dorderio.core.util.fetchBitmap
import com.dorderio.core.util.picassoRequest
import com.dorderio.core.util.pickFile
import com.dorderio.core.util.setProgressMessage
import com.dorderio.core.util.showInputDialog
import com.dorderio.core.util.toDebugString
import com.dorderio.core.util.toLabel
import com.dorderio.core.util.toast
import com.dorderio.core.util.toastResource
import app.util.formatString
import common.put
import helpers.actionArgument
import ui.args
import helpers.isReady
import helpers.pickerRelease
import helpers.IntentFactory
import com.dorderio.core.util.logError
import com.dorderio.core.fragment.RecyclerScreenFragment
import analytics.Analytics
import app.billing2.Defaults as AppConfig
import util.setImage
import com.pixplicity.sharp.Sharp
import app.search.lifecycleActivity

/**
 * Fragment whose list items are App constants; each row is bound by SourceViewHolder and each tap
 * is routed by onItemClick.
 */
class MediaSourcePicker : RecyclerScreenFragment<App>() {
    companion object {
        /**
         * True when adding own elements or picking a library logo or icon. The filter uses it to
         * decide whether the SVG row is shown. The image-result handler uses it to fall back to
         * SVG parsing when no picture could be read.
         */
        fun isLogoOrIconPicking(picker: MediaSourcePicker) = picker.addOwnElements ||
                picker.flow == MediaPickingFlow.LIBRARY_LOGO || picker.flow == MediaPickingFlow.LIBRARY_ICON
    }

    override val screen = Screen.MEDIA_SOURCE_PICKER

    /**
     * Stays EDITOR_IMAGE unless the argMediaPickingFlow argument is present.
     */
    private var flow = MediaPickingFlow.EDITOR_IMAGE

    /**
     * Remains null unless argBrandKitContext is 0 or more. It is posted as the event object and
     * passed on to child screens as an ordinal, where -1 means none.
     */
    private var brandKitContext: BrandKitContext? = null

    /**
     * "ADD_EXTRA" makes the SVG picker open as soon as the view is created, and it finishes the
     * activity when that pick is cancelled.
     */
    private var addMode = "ADD"

    /**
     * When set, the clipboard and YouTube rows are hidden, and video flows also ask for
     * write-storage permission.
     */
    private var disableOnlineOptions = false

    private var addOwnElements = false

    private var offerVideoTransitions = false

    private var offerSeparateGifOption = false

    /**
     * Must run before the list is built, because the filter and binding read the fields set here.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (args.containsKey("argMediaPickingFlow"))
            // valueOf throws if the argument string does not match a constant name.
            flow = MediaPickingFlow.valueOf(args.getString("argMediaPickingFlow")!!)

        args.getInt("argBrandKitContext", -1).let {
            if (it >= 0)
                // Index into BrandKitContext.values(); negative values, including the -1 default,
                // leave the context null.
                brandKitContext = BrandKitContext.values()[it]
        }

        // A non-null action argument replaces the "ADD" default.
        addMode = actionArgument ?: addMode

        disableOnlineOptions = args.getBoolean("argDisableOnlineOptions")

        // Each of the three flags is ANDed with !isAudio, so an audio flow never gets them,
        // whatever the arguments say.
        addOwnElements = !flow.isAudio() && args.getBoolean("argAddOwnElements")

        offerVideoTransitions = !flow.isAudio() && args.getBoolean("argOfferVideoTransitions")

        offerSeparateGifOption = !flow.isAudio() && args.getBoolean("argOfferSeparateGifOption")
    }

    override fun onCreateView(savedInstanceState: Bundle?) {
        super.onCreateView(savedInstanceState)

        // Runs only on first creation, so that recreating the fragment from saved state does not
        // launch the SVG picker a second time.
        if (savedInstanceState == null) {
            if (addMode == "ADD_EXTRA")
                openSource(App.SVG)
        }
    }

    /**
     * A getter, so the list is rebuilt and refiltered on every access; the order of listOf is the
     * display order.
     */
    override val cache: List<App> get() = listOf(
        App.TRANSITION_FADE,
        App.SVG,
        App.GIF,
        App.CAMERA,
        App.MICROPHONE,
        App.GALLERY,
        App.CLIPBOARD,
        App.YOUTUBE,
        App.GOOGLE_PHOTOS,
        App.GOOGLE_DRIVE,
        App.ONEDRIVE,
        App.DROPBOX
    )
        .filter {
            when (it) {
                // For example, with EDITOR_VIDEO and no flags set, SVG, GIF, microphone, clipboard
                // and the fade row are dropped, YouTube is kept, and camera and gallery depend on
                // hasTransitionTitle.
                App.SVG -> isLogoOrIconPicking(this)
                App.GIF -> offerSeparateGifOption
                // Hidden in audio flows and when adding own elements, even if the item has a
                // title.
                App.CAMERA, App.GOOGLE_PHOTOS -> !flow.isAudio() && it.hasTransitionTitle(this) && !addOwnElements
                App.MICROPHONE -> flow.isAudio()
                // Shown in image and audio flows only, and only while online options are allowed.
                App.CLIPBOARD -> !flow.isVideo() && !disableOnlineOptions
                App.PLATFORM, App.INSTAGRAM, App.FACEBOOK -> !flow.isVideo() && !disableOnlineOptions && !addOwnElements
                App.YOUTUBE -> flow.isVideo() && !disableOnlineOptions
                // The fade row needs both a video flow and the offerVideoTransitions argument.
                App.TRANSITION_FADE -> flow.isVideo() && offerVideoTransitions
                else -> it.hasTransitionTitle(this)
            }
        }

    override fun createViewHolder(viewType: Int, itemView: View): RecyclerViewHolder<App> = SourceViewHolder(itemView)

    /**
     * Each time a row is bound it sets three things: a test key, an icon and a label.
     */
    inner class SourceViewHolder(v: View) : BaseRecyclerHolder(v, 0) {
        val icon: ImageView = v.findViewById(R.id.ivIcon)
        val label: TextView = v.findViewById(R.id.tvSource)

        // The key is chosen per flow in the priority order video, then audio, then own elements,
        // then image. Items with no key get null.
        override fun bind(position: Int, item: App) {
            when (item) {
                App.GALLERY -> when {
                    flow.isVideo() -> videoPicker.button.pickFromGallery
                    flow.isAudio() -> audioPicker.button.pickFromGallery
                    addOwnElements -> elementPicker.button.pickFromGallery
                    else -> imagePicker.button.pickFromGallery
                }
                App.CLIPBOARD -> when {
                    flow.isAudio() -> audioPicker.button.useLinkFromClipboard
                    addOwnElements -> elementPicker.button.useLinkFromClipboard
                    else -> imagePicker.button.useLinkFromClipboard
                }
                App.TRANSITION_FADE -> videoPicker.button.addFade
                App.SVG -> if (addOwnElements) elementPicker.button.svg else imagePicker.button.svg
                App.YOUTUBE -> videoPicker.button.youTube
                App.GIF -> if (flow.isVideo()) videoPicker.button.gif else imagePicker.button.gif
                App.CAMERA -> if (flow.isVideo()) videoPicker.button.recordAVideo else imagePicker.button.takeAPhoto
                App.MICROPHONE -> audioPicker.button.recordAudio
                App.GOOGLE_PHOTOS -> if (flow.isVideo()) videoPicker.button.googlePhotos else imagePicker.button.googlePhotos
                App.GOOGLE_DRIVE -> when {
                    flow.isVideo() -> videoPicker.button.googleDrive
                    flow.isAudio() -> audioPicker.button.googleDrive
                    addOwnElements -> elementPicker.button.googleDrive
                    else -> imagePicker.button.googleDrive
                }
                App.ONEDRIVE -> when {
                    flow.isVideo() -> videoPicker.button.oneDrive
                    flow.isAudio() -> audioPicker.button.oneDrive
                    addOwnElements -> elementPicker.button.oneDrive
                    else -> imagePicker.button.oneDrive
                }
                App.DROPBOX -> when {
                    flow.isVideo() -> videoPicker.button.dropBox
                    flow.isAudio() -> audioPicker.button.dropBox
                    addOwnElements -> elementPicker.button.dropBox
                    else -> imagePicker.button.dropBox
                }
                else -> null
            }.let { key: TestKey? ->
                if (key != null)
                    // Otherwise the key is cleared, because holders are reused and a view would
                    // keep the key of the item it showed before.
                    key.set(itemView)
                else
                    itemView.resetTestKey()
            }

            // Only the gallery row changes its icon with the flow. Video and audio get library
            // icons, and everything else uses the item's own iconRes.
            icon.setImage(if (item != App.GALLERY) item.iconRes() else when {
                flow.isVideo() -> R.drawable.ic_video_library_24dp
                flow.isAudio() -> R.drawable.ic_library_music_24dp
                else -> item.iconRes()
            })

            when (item) {
                // SVG and GIF show the enum constant name as their label instead of a string
                // resource.
                App.SVG, App.GIF -> label.text = item.name
                App.TRANSITION_FADE -> label.setText(R.string.previously_uploaded)
                App.CAMERA -> label.setText(if (flow.isVideo()) R.string.record_a_video else R.string.take_a_photo)
                App.MICROPHONE -> label.setText(R.string.record_audio)
                App.GALLERY -> label.setText(R.string.pick_from_gallery)
                App.CLIPBOARD -> label.setText(R.string.use_link_from_clipboard)
                App.YOUTUBE -> label.setText(R.string.link_to_youtube_video)
                else -> label.text = item.title()
            }
        }
    }

    /**
     * Logs the tap, then gates the source behind runtime permissions. When assertPermissions
     * returns true the source opens at once. Otherwise the outcome comes to
     * onRequestPermissionsResult, with the item's ordinal passed as the request code.
     */
    override fun onItemClick(i: Int, v: View) {
        items[i].let { item ->
            Analytics.trackEvent("Media source clicked", mapOf("flow" to flow.toLabel(), "item" to item.toLabel()))

            when (item) {
                App.TRANSITION_FADE -> {
                    // True only for EDITOR_VIDEO, not for every flow where isVideo is true.
                    val isVideo = flow == MediaPickingFlow.EDITOR_VIDEO

                    // The editor stays open only when it hosts this picker directly
                    if (!isVideo || lifecycleActivity !is EditorActivity || lifecycleActivity is ContainerActivity)
                        lifecycleActivity?.finish()

                    // The part type comes from the constant name: TRANSITION_FADE loses its prefix
                    // to give "FADE" for VideoPart.Type.valueOf. post gets 0L in the editor-video
                    // case and 500L otherwise.
                    Event("cmdTransitionSelected", obj = VideoPart.Type.valueOf(item.name.removePrefix("TRANSITION_")), mediaPickingFlow = flow).post(if (isVideo) 0L else 500L)
                }
                // Camera permission sets: a video flow with online options off asks for camera,
                // read and write; any other video flow asks for camera and read; image flows ask
                // for camera only.
                App.CAMERA ->
                    if (if (flow.isVideo() && disableOnlineOptions) assertPermissions(item.ordinal, "android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
                        else if (flow.isVideo()) assertPermissions(item.ordinal, "android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE")
                        else assertPermissions(item.ordinal, "android.permission.CAMERA")
                    )
                        openSource(item)
                // These four need read storage, plus write storage for a video flow with online
                // options off.
                App.GALLERY, App.CLIPBOARD, App.SVG, App.GIF ->
                    if ((if (flow.isVideo() && disableOnlineOptions) assertPermissions(item.ordinal, "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
                            else assertPermissions(item.ordinal, "android.permission.READ_EXTERNAL_STORAGE")))
                        openSource(item)
                // Microphone always asks for record-audio, read and write together.
                App.MICROPHONE ->
                    if (assertPermissions(item.ordinal, "android.permission.RECORD_AUDIO", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"))
                        openSource(item)
                else ->
                    if (!flow.isVideo() || item != App.YOUTUBE ||
                        (if (flow.isVideo() && disableOnlineOptions) assertPermissions(item.ordinal, "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
                        else assertPermissions(item.ordinal, "android.permission.READ_EXTERNAL_STORAGE"))
                    )
                        openSource(item)
            }
        }
    }

    /**
     * Works in two stages. With online options off, any denial first shows a flow-specific storage
     * message. The item-specific handling then runs, so two toasts can appear for one result.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (disableOnlineOptions && anyDenied(grantResults)) {
            val messageResId = when {
                flow.isVideo() -> R.string.s_needs_this_permission_for_you_to_access_videos_from_your_sd_card
                flow.isAudio() -> R.string.s_needs_this_permission_for_you_to_access_audio_files_from_your_sd_card
                else -> R.string.s_needs_this_permission_for_you_to_access_images_from_your_sd_card
            }

            toast(formatString(messageResId, AppConfig.appName()))
        }

        // The request code is the App ordinal that onItemClick passed to assertPermissions.
        when (val item = App.values()[requestCode]) {
            App.CAMERA, App.GIF, App.MICROPHONE -> {
                if (anyDenied(grantResults)) {
                    // Message choice: a video flow with CAMERA or MICROPHONE gets the videos text,
                    // a video flow with GIF gets the images text, any non-audio flow gets the
                    // images text, and audio flows get the audio text.
                    val messageResId = if (flow.isVideo() && item != App.GIF)
                        R.string.s_needs_this_permission_for_you_to_access_videos_from_your_sd_card
                    else if (!flow.isAudio())
                        R.string.s_needs_this_permission_for_you_to_access_images_from_your_sd_card
                    else
                        R.string.s_needs_this_permission_for_you_to_access_audio_files_from_your_sd_card

                    toast(formatString(messageResId, AppConfig.appName()))

                    // After a denial the source is still opened, except in a video flow with
                    // online options off.
                    if (!flow.isVideo() || !disableOnlineOptions)
                        openSource(item)
                } else if (grantResults.isNotEmpty())
                    openSource(item)
            }
            App.SVG -> {
                // SVG needs every requested permission; one denial shows a generic message and
                // nothing opens.
                if (anyDenied(grantResults))
                    toastResource(R.string.please_accept_all_the_requested_permissions_to_continue)
                else
                    openSource(item)
            }
            App.TRANSITION_FADE -> {
                if (!anyDenied(grantResults))
                    openSource(item)
            }
            else -> {
                // Video and audio denials name the item's title in the message. Dropbox has its
                // own image message. In an image flow, a denial for any other item falls through
                // to the last check, so non-empty results still open the source.
                if (flow.isVideo() && anyDenied(grantResults)) {
                    toast(formatString(R.string.s1_needs_this_permission_for_you_to_access_videos_from_s2, AppConfig.appName(), item.title()))
                } else
                    if (flow.isAudio() && anyDenied(grantResults)) {
                    toast(formatString(R.string.s1_needs_this_permission_for_you_to_access_audio_files_from_s2, AppConfig.appName(), item.title()))
                }
                else
                    if (item == App.DROPBOX && anyDenied(grantResults))
                    toast(formatString(R.string.s_needs_this_permission_for_you_to_access_images_from_dropbox, AppConfig.appName()))
                else if (grantResults.isNotEmpty())
                    openSource(item)
            }
        }
    }

    /**
     * Dispatches results by the codes openSource used: 99 for images, 98 for video, 97 for audio,
     * 9004 for SVG and 9005 for GIF. Clipboard results are matched by intent action instead. Each
     * successful branch returns early; non-OK results fall through to the later checks.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Image, video and audio picker results
        if (requestCode == 99) {
            // Called before resultCode is checked, so it also runs on cancel.
            pickerRelease()

            if (resultCode == Activity.RESULT_OK) {
                lifecycleActivity?.let {
                    // The callback gets a draft whose id, capture time, URI, pixel size,
                    // orientation and mirror flags are copied into a selected asset Media.
                    ImageProvider.fetchPicture(data, it, R.string.loading) { draft ->
                        if (draft != null) {
                            Media(Media.typeAsset).apply {
                                selected = true
                                assetId = draft.id.toString()
                                epochDate = draft.takenAt
                                mediaId = draft.uri.toString()
                                fileUrl = draft.uri.toString()
                                size = Size(draft.pw, draft.ph)
                                orientation = draft.ori
                                flippedHorizontally = draft.mh
                                flippedVertically = draft.mv
                                // Marked as already checked, since the orientation and flips came
                                // from the draft.
                                checkedExif = true
                            }.let {
                                finishWithMedia(it)
                            }
                        } else if (isLogoOrIconPicking(this) && data?.data != null)
                            fetchSvg(data, true)
                        else
                            toastResource(
                                if (data?.action == MediaStore.ACTION_IMAGE_CAPTURE) R.string.we_could_not_process_your_request_at_this_time
                                else R.string.please_use_another_app_as_the_source
                            )
                    }
                }
                return
            }
        }

        if (requestCode == 98) {
            pickerRelease()

            if (resultCode == Activity.RESULT_OK) {
                lifecycleActivity?.let {
                    // disableOnlineOptions is forwarded to the video fetch. The draft supplies a
                    // thumbnail URL and its info supplies the size and orientation.
                    VideoProvider.fetchVideo(data, it, R.string.loading, disableOnlineOptions) { draft ->
                        if (draft != null) {
                            Media(Media.typeAsset).apply {
                                selected = true
                                assetId = draft.id.toString()
                                epochDate = draft.info.takenAt
                                mediaId = draft.uri.toString()
                                fileUrl = draft.uri.toString()
                                thumbUrl = draft.thumb.toString()
                                size = Size(draft.info.width, draft.info.height)
                                orientation = draft.info.orientation
                            }.let {
                                finishWithMedia(it)
                            }
                        } else
                            toastResource(
                                if (data?.action == MediaStore.ACTION_VIDEO_CAPTURE) R.string.we_could_not_process_your_request_at_this_time
                                else R.string.please_use_another_app_as_the_source
                            )
                    }
                }
                return
            }
        }

        if (requestCode == 97) {
            pickerRelease()

            if (resultCode == Activity.RESULT_OK) {
                lifecycleActivity?.let {
                    // Audio media carries no size, orientation or thumbnail, only id, date and
                    // URI.
                    AudioProvider.fetchAudio(data, it, disableOnlineOptions) { draft ->
                        if (draft != null) {
                            Media(Media.typeAsset).apply {
                                selected = true
                                assetId = draft.id.toString()
                                epochDate = draft.info.takenAt
                                mediaId = draft.uri.toString()
                                fileUrl = draft.uri.toString()
                            }.let {
                                finishWithMedia(it)
                            }
                        } else
                            toastResource(R.string.please_use_another_app_as_the_source)
                    }
                }
                return
            }
        }

        // Handled only once isReady() is true. Otherwise control goes to the else branch, which
        // checks 9005 and the clipboard action, neither of which can match a 9004 result.
        if (requestCode == 9004 && isReady()) {
            pickerRelease()

            if (resultCode == Activity.RESULT_OK && data?.data != null) {
                // false means the picked file is accepted as SVG without checking its extension or
                // parsing it.
                fetchSvg(data, false)
            } else {
                pickerRelease()

                if (resultCode == Activity.RESULT_OK && data != null) {
                    // OK with an intent but no URI is logged as a failure.
                    logError(Exception("Failed to create SVG from intent ${data.toDebugString()}"))

                    toastResource(R.string.we_could_not_process_your_request_at_this_time)
                } else if (addMode == "ADD_EXTRA")
                    // A cancelled SVG pick in ADD_EXTRA mode closes the activity, since the picker
                    // was opened automatically on creation.
                    lifecycleActivity?.finish()
            }
        } else {
            if (requestCode == 9005) {
                pickerRelease()

                // GIF results need OK, an intent and isReady(); a URI is checked separately below.
                if (resultCode == Activity.RESULT_OK && data != null && isReady()) {
                    if (data.data != null) {
                        showProgressDialog(R.string.loading)

                        // A null temp file skips the copy and ends at the "could not process"
                        // toast further down.
                        val tempFile = createTempPicture()
                        if (tempFile != null) {
                            // Copies the picked content into tempFile and updates the progress
                            // dialog while it does. The callback gets the cached file and, when
                            // there is one, an external path that could not be read directly.
                            lifecycleActivity?.cacheFrom(data, tempFile, true, onProgress = {
                                progressDialog?.setProgressMessage(formatString(R.string.fetching_file_s, it))
                            }) { file, inaccessibleExternalPath ->
                                if (file != null) {
                                    if (isActive()) {
                                        // The bitmap is decoded only to learn the GIF's width and
                                        // height.
                                        file.picassoRequest().fetchBitmap(this) { _, bitmap ->
                                            if (bitmap != null) {
                                                if (isAttached()) {
                                                    val media = Media(Media.typeAsset)

                                                    // Remember where the cached copy came from
                                                    if (inaccessibleExternalPath != null)
                                                        // The key is the fixed prefix joined with the cached
                                                        // file's path, and the value is the external path.
                                                        userPrefs().put("prefsKeyOriginalPathForPath_${file.path}", inaccessibleExternalPath)

                                                    media.apply {
                                                        selected = true
                                                        // The extension is set explicitly because the cached
                                                        // file name may not carry it.
                                                        confirmedExtension = "gif"
                                                        assetId = file.name
                                                        epochDate = file.lastModified()
                                                        mediaId = file.path
                                                        fileUrl = file.path
                                                        size = Size(bitmap.width, bitmap.height)
                                                    }

                                                    finishWithMedia(media)
                                                }

                                                // Recycled after its size is read, whether or not
                                                // the fragment is still attached.
                                                bitmap.recycle()
                                            } else if (isAttached()) {
                                                hideProgress()
                                                toastResource(R.string.we_could_not_process_your_request_at_this_time)
                                            }
                                        }
                                    }
                                } else if (isAttached()) {
                                    hideProgress()
                                    toastResource(R.string.the_selected_file_seems_to_be_missing)
                                }
                            }
                            // Returns right after the asynchronous copy starts, so the failure
                            // toast below runs only when no temp file could be created.
                            return
                        }

                        if (isAttached()) {
                            hideProgress()
                            toastResource(R.string.we_could_not_process_your_request_at_this_time)
                        }
                        return
                    }

                    // OK with an intent but no URI.
                    logError(Exception("Failed to create GIF from intent ${data.toDebugString()}"))

                    toastResource(R.string.we_could_not_process_your_request_at_this_time)
                    return
                }
            }

            // The clipboard activity was started with the CLIPBOARD ordinal as its request code;
            // its result is recognized by this action instead.
            if (data?.action == "action_get_url_from_clipboard") {
                pickerRelease()

                if (resultCode == Activity.RESULT_OK && isReady()) {
                    // Starts as an online-URL media whose id is the URL itself.
                    Media(Media.typeOnlineUrl).apply {
                        url = data?.dataString
                        mediaId = url
                        if (flow.isVideo()) {
                            // In video flows, a link that yields a YouTube id becomes a YouTube
                            // media keyed by that id. Without an id it stays an online URL with no
                            // thumbnail.
                            url!!.youtubeVideoId?.let { videoId ->
                                type = Media.typeYouTubeVideo
                                assetId = videoId
                                mediaId = videoId
                                // The thumbnail URL is built from the video id, using the same
                                // pattern as the YouTube dialog in openSource.
                                thumbUrl = "https://img.youtube.com/vi/${videoId}/mqdefault.jpg"
                            }
                        } else {
                            // For image links the URL doubles as its own thumbnail.
                            thumbUrl = url
                        }
                    }.let {
                        finishWithMedia(it)
                    }
                }
            }
        }
    }

    /**
     * Copies the content into a temp file and accepts it as SVG when fromGalleryPicker is false or
     * the name ends in svg, compared without case. Other gallery files are parsed off the main
     * thread first. Every failure path hides the progress dialog only while the fragment is
     * attached.
     */
    private fun fetchSvg(data: Intent?, fromGalleryPicker: Boolean) {
        showProgressDialog(R.string.loading)

        val tempFile = createTempPicture()
        if (tempFile != null) {
            // A null intent hides the progress dialog and returns without copying anything.
            lifecycleActivity?.cacheFrom(data ?: return hideProgress(), tempFile, true, onProgress = {
                progressDialog?.setProgressMessage(formatString(R.string.fetching_file_s, it))
            }) { file, _ ->
                if (file != null && (!fromGalleryPicker || file.extension.equals("svg", true))) {
                    if (isAttached()) {
                        Media(Media.typeAsset).apply {
                            selected = true
                            confirmedExtension = "svg"
                            assetId = file.name
                            epochDate = file.lastModified()
                            mediaId = file.path
                            fileUrl = file.path
                        }.let {
                            finishWithMedia(it)
                        }
                    }
                } else if (file != null && fromGalleryPicker) {
                    // Files from the gallery may still be SVG content without the extension
                    doAsync {
                        // A non-null parse result is enough to accept the file; the parsed drawing
                        // itself is discarded.
                        if (parseSvg(Sharp.loadFile(file)) != null)
                            // The callback receives the fragment as screen, and every call inside
                            // goes through it after an attachment check.
                            uiThread { screen ->
                                if (screen.isAttached()) {
                                    Media(Media.typeAsset).apply {
                                        selected = true
                                        confirmedExtension = "svg"
                                        assetId = file.name
                                        epochDate = file.lastModified()
                                        mediaId = file.path
                                        fileUrl = file.path
                                    }.let {
                                        screen.finishWithMedia(it)
                                    }
                                }
                            }
                        else
                            uiThread { screen ->
                                if (screen.isAttached()) {
                                    screen.hideProgress()
                                    screen.toastResource(R.string.we_could_not_process_your_request_at_this_time)
                                }
                            }
                    }
                } else if (isAttached()) {
                    hideProgress()
                    toastResource(R.string.the_selected_file_seems_to_be_missing)
                }
            }
        } else if (isAttached()) {
            hideProgress()
            // Gallery callers are told to use another app, and SVG-picker callers get the "could
            // not process" text.
            toastResource(if (fromGalleryPicker) R.string.please_use_another_app_as_the_source else R.string.we_could_not_process_your_request_at_this_time)
        }
    }

    /**
     * Maps each item to its launch. SVG, GIF, camera, gallery and cloud-app launches use request
     * codes 9004, 9005, 98, 97 and 99, clipboard uses the item's ordinal, YouTube opens an input
     * dialog, and the three photo-picker items push child screens.
     */
    private fun openSource(item: App) {
        when (item) {
            App.SVG -> startActivityForResult(pickFile("image/svg+xml"), 9004)
            App.GIF -> startActivityForResult(pickFile("image/gif"), 9005)
            // In audio flows both CAMERA and MICROPHONE skip any activity and finish at once with
            // an empty media.
            App.CAMERA, App.MICROPHONE -> {
                if (flow.isVideo()) {
                    lifecycleActivity?.let {
                        startActivityForResult(
                            MediaProvider.chooserIntent(
                                Intent(MediaStore.ACTION_VIDEO_CAPTURE).addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                                    .putExtra(MediaStore.EXTRA_OUTPUT, VideoProvider.contentUri),
                                it,
                                R.string.record_a_video
                            ),
                            98
                        )
                    }
                } else if (flow.isAudio()) {
                    finishWithMedia(Media(Media.typeEmpty))
                } else {
                    lifecycleActivity?.let {
                        startActivityForResult(
                            MediaProvider.chooserIntent(
                                ImageProvider.cameraIntent(),
                                it,
                                R.string.take_a_photo
                            ),
                            99
                        )
                    }
                }
            }
            App.GALLERY, App.GOOGLE_PHOTOS -> {
                if (flow.isVideo()) {
                    lifecycleActivity?.let {
                        startActivityForResult(
                            MediaProvider.chooserIntent(
                                VideoProvider.fromGallery(),
                                it,
                                R.string.pick_from_gallery
                            ),
                            98
                        )
                    }
                } else if (flow.isAudio()) {
                    lifecycleActivity?.let {
                        startActivityForResult(
                            MediaProvider.chooserIntent(
                                AudioProvider.fromGallery(),
                                it,
                                R.string.pick_from_gallery
                            ),
                            97
                        )
                    }
                } else {
                    lifecycleActivity?.let {
                        startActivityForResult(
                            MediaProvider.chooserIntent(
                                ImageProvider.fromGallery(addOwnElements),
                                it,
                                R.string.pick_from_gallery
                            ),
                            99
                        )
                    }
                }
            }
            App.CLIPBOARD -> {
                lifecycleActivity?.let {
                    startActivityForResult(
                        IntentFactory.createIntent(
                            it,
                            UrlFromClipboardActivity::class.java,
                            "error" to if (flow.isVideo()) R.string.no_valid_video_url_in_clipboard else R.string.no_valid_image_url_in_clipboard
                        ),
                        item.ordinal
                    )
                }
            }
            App.PLATFORM -> openScreen(Screen.PLATFORM_PHOTO_PICKER)
            App.INSTAGRAM -> openScreen(Screen.INSTAGRAM_PHOTO_PICKER)
            App.FACEBOOK -> openScreen(Screen.FACEBOOK_PHOTO_PICKER)
            App.YOUTUBE -> showInputDialog(
                title = R.string.link_to_youtube_video,
                hint = R.string.enter_your_link_here,
                inputType = InputType.TYPE_TEXT_VARIATION_URI,
                onValueSet = { link ->
                    val videoId = link.youtubeVideoId
                    if (videoId != null) {
                        Media(Media.typeYouTubeVideo).apply {
                            url = link
                            thumbUrl = "https://img.youtube.com/vi/${videoId}/mqdefault.jpg"
                            assetId = videoId
                            mediaId = videoId
                        }.let {
                            finishWithMedia(it)
                        }
                        null
                    } else
                        R.string.not_a_valid_youtube_video_link
                }
            )
            else -> {
                // Cloud apps are launched by package name, with the request code of the flow's
                // media type, so their results reach the same handlers as the gallery.
                if (flow.isVideo()) {
                    startActivityForResult(VideoProvider.fromApp(item.packageName()), 98)
                } else if (flow.isAudio()) {
                    startActivityForResult(AudioProvider.fromApp(item.packageName()), 97)
                } else {
                    startActivityForResult(ImageProvider.fromApp(item.packageName()), 99)
                }
            }
        }
    }

    /**
     * Every successful pick ends here. An audio-editor pick first switches the pager to the audio
     * parts page.
     */
    private fun finishWithMedia(media: Media) {
        if (flow == MediaPickingFlow.EDITOR_AUDIO)
            pager?.setPage(Screen.AUDIO_PARTS)

        // Only the four editor flows count as picked. A library-logo pick, for example, is false
        // here, so the activity finishes and the event is posted with 500L.
        val mediaPicked = flow == MediaPickingFlow.EDITOR_IMAGE || flow == MediaPickingFlow.EDITOR_BACKGROUND || flow == MediaPickingFlow.EDITOR_VIDEO || flow == MediaPickingFlow.EDITOR_AUDIO

        // The activity stays open only for an editor flow hosted by an EditorActivity that is not
        // a ContainerActivity.
        if (!mediaPicked || lifecycleActivity !is EditorActivity || lifecycleActivity is ContainerActivity)
            lifecycleActivity?.finish()

        Event("cmdMediaSelected", obj = brandKitContext, mediaPickingFlow = flow, media = media, addOwnElementsInAudio = addOwnElements).post(if (mediaPicked) 0L else 500L)
    }

    /**
     * Passes the flow name and brand kit ordinal under the same keys onCreate reads, with -1
     * meaning no context, so the child screen picks for the same target.
     */
    private fun openScreen(screen: Screen) {
        val fragment = screen.create()
        fragment.withArguments(
            "argMediaPickingFlow" to flow.name,
            "argBrandKitContext" to (brandKitContext?.ordinal ?: -1)
        )

        showChildScreen(fragment, R.id.childContainer, Transition.RIGHT, true)
    }

    fun hasActionBar() = false

    override fun getLayoutId() = R.layout.fragment_media_source_picker

    override fun hasHeader() = false

    override fun getLayoutRes(viewType: Int) = R.layout.item_image_source
}

// The flow answers these as properties; the picker asks them as functions.
private fun MediaPickingFlow.isVideo() = isVideo

private fun MediaPickingFlow.isAudio() = isAudio
