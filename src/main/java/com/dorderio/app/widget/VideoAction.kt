package com.dorderio.app.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.media.MediaMetadataRetriever
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.fragment.app.FragmentActivity
import app.util.ThemeUtils
import com.dorderio.app.activity.VideoPickerActivity
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.Media
import com.dorderio.app.model.VideoPart
import com.dorderio.app.model.VideoProject
import com.dorderio.app.utilities.pickBrandKitContext
import com.dorderio.certificates.R
import com.dorderio.core.fragment.ToolbarItem
import java.util.WeakHashMap

/**
 * Options of a video project (VideoOptions). [isAvailable] decides per project and host whether an
 * option is listed; list-only options are left out in the editor, editor-only ones in the list.
 */
enum class VideoAction(
    @StringRes private val titleId: Int,
    @DrawableRes private val iconId: Int,
    private val availability: (VideoProject, Context) -> Boolean = VideoActionAlwaysTrue,
    val listOnly: Boolean = false,
    val editorOnly: Boolean = false
) : ToolbarItem {
    EDIT(R.string.edit, R.drawable.ic_edit_24dp, listOnly = true),
    SAVE(R.string.save, R.drawable.ic_save_24dp),
    VIEW(R.string.view, R.drawable.ic_launch_24dp, VideoActionExportExists),
    SHARE(R.string.share, R.drawable.ic_send_24dp),
    UPLOAD_TO_MY_ASSETS_2(R.string.upload_to_my_assets, R.drawable.ic_business_center_24dp, VideoActionUploadToMyAssets),
    UPLOAD_TO_WORKSPACE_ASSETS_2(R.string.upload_to_workspace_assets, R.drawable.ic_business_center_24dp, VideoActionUploadToWorkspaceAssets),
    UPLOAD_TO_YOUTUBE_2(R.string.formatmenuyoutube, R.drawable.source_youtube, VideoActionUploadToYoutube),
    DUPLICATE(R.string.action_duplicate, R.drawable.ic_content_copy_24dp, listOnly = true),
    DELETE(R.string.action_delete, R.drawable.ic_delete_24dp, listOnly = true);

    fun isAvailable(project: VideoProject, context: Context) = availability(project, context)

    // ToolbarItem is a Java interface, so its getters are overridden as functions.
    override fun getTitleRes(): Int = titleId

    override fun getIconRes(): Int = iconId

    override fun getTitle(): String? = ThemeUtils.getString(titleId)

    override fun getIcon(): Drawable? = null

    override fun getContentDescription(): String? = name

    /**
     * Something that saves or picks videos: a brand kit context set on it makes saved videos go to
     * that brand kit.
     */
    interface VideoActionHost {
        val brandKitContext: BrandKitContext?
            get() = null

        fun getProjectTitle(project: VideoProject): String = project.title.ifEmpty { getDefaultTitle() }

        fun getDefaultTitle(): String = ThemeUtils.getString(R.string.video)

        fun onDismissed() {}

        companion object {
            /** Not null only when the result goes to a brand kit. */
            fun getSuffix(host: VideoActionHost): String? = host.brandKitContext?.let { "brandkit" }

            /** The extension of the export file, with the brand kit suffix in front when there is one. */
            fun getFileName(host: VideoActionHost, project: VideoProject): String {
                val format = host.exportFormat(project)
                return getSuffix(host)?.let { "$it.$format" } ?: format
            }
        }
    }

    /** An activity that holds the media picked for a video project. */
    interface Listener {
        val selectedMediaItems: List<Media>?

        fun onNoMediaSelected()
    }

    companion object {
        /** The part type last chosen in the video options. */
        var partType: VideoPart.Type? = null
    }
}

/** A brand kit takes mp4 only, whatever the project's own format. */
val VideoAction.VideoActionHost.forcedFormat: String?
    get() = if (brandKitContext != null) "mp4" else null

fun VideoAction.VideoActionHost.exportFormat(project: VideoProject): String =
    forcedFormat ?: project.assembledFileExtension ?: "mp4"

/**
 * Lets the user choose between personal and workspace assets; the choice becomes the picker's
 * brand kit context.
 */
fun VideoAction.VideoActionHost.showBrandKitPicker() {
    val activity = this as? FragmentActivity ?: return

    pickBrandKitContext(activity, false, brandKitContext ?: BrandKitContext.USER_ASSETS) { picked ->
        (activity as? VideoPickerActivity)?.brandKitContext = picked
    }
}

private val videoRenderers = WeakHashMap<VideoAction.VideoActionHost, MediaMetadataRetriever>()

/** The frame grabber a host keeps for video covers; null until [initVideoRenderer]. */
fun VideoAction.VideoActionHost.videoRenderer(): MediaMetadataRetriever? = videoRenderers[this]

fun VideoAction.VideoActionHost.initVideoRenderer() {
    videoRenderers.getOrPut(this) { MediaMetadataRetriever() }
}
