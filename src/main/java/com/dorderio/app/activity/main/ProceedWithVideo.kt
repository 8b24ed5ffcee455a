/*
 * Decides what happens to a video picked in the design editor. YouTube and library items are
 * placed in the design at once, a missing file or a missing YouTube app is reported, and other
 * videos are turned into a video project when the editor is available, uploaded through
 * VideoUploadService, or, for GIFs, sent to another app or its store page. When a project is
 * created, a dialog offers to edit it or to save and add it, with a brand kit context picked first
 * if the user may manage assets. CancelConversionOnDismiss links the progress dialog to the
 * conversion call so that closing it can stop the call.
 */
package com.dorderio.app.activity.main

import okhttp3.Call
import android.content.Context
import android.content.DialogInterface
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import org.jetbrains.anko.AlertBuilder
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.Event
import com.dorderio.app.model.Media
import com.dorderio.app.model.VideoProject
import com.dorderio.app.network.VideoUploadService
import com.dorderio.app.utilities.App
import com.dorderio.app.utilities.RedirectTarget
import com.dorderio.app.utilities.hasBrandKit
import com.dorderio.app.utilities.hasPermission
import com.dorderio.app.utilities.isCompanyUser
import com.dorderio.app.utilities.isVideoEditorAvailable
import com.dorderio.app.utilities.openAppInStore
import com.dorderio.app.utilities.openInApp
import com.dorderio.app.utilities.replaceYouTubeVideo
import com.dorderio.app.utilities.selectBrandKitContext
import com.dorderio.app.utilities.showGenericError
import com.dorderio.certificates.R
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.base.blockUiBriefly
import com.dorderio.core.util.alertCompatResource
import com.dorderio.core.util.enumName
import com.dorderio.core.util.showAlertDialog
import com.dorderio.core.util.showToastRes
import com.dorderio.core.util.startServiceSafely as startServiceCompat
import com.dorderio.dynamic.VideoEditorActivity
import java.io.IOException
import app.search.AppUtils
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.startActivity
import app.util.ThemeUtils

/**
 * A no-argument callback; replacingYouTubeVideo switches the flow to replacing the selected
 * YouTube element instead of adding a new one.
 */
internal class ProceedWithVideo(private val video: Media, private val activity: DesignEditorActivity,
                                private val event: Event, private val replacingYouTubeVideo: Boolean) : () -> Unit {
    override fun invoke() {
        // The local path of fileUrl is tried first, then url, then thumbUrl. If fileUrl parses to
        // a URI with no path, the chain falls through to url. filePath is null only when every
        // candidate is missing.
        val filePath = video.fileUrl?.let { AppUtils.parseUri(it).path } ?: video.url ?: video.thumbUrl

        // The confirmed extension must be exactly "gif", but the path check ignores case, so
        // "clip.GIF" also counts as a GIF.
        val isGif = video.confirmedExtension == "gif" || filePath?.endsWith(".gif", true) == true

        // This check comes before the null path check, so YouTube and library items are placed
        // even when they have no file path.
        if (video.type in listOf(Media.typeYouTubeVideo, Media.typeLibrary)) {
            blockUiBriefly()
            activity.setAppBarExpanded(true)

            DesignEditorActivity.placeSelectedVideos(activity, video, event.flow)
        } else if (filePath == null) {
            activity.showToastRes(R.string.the_selected_file_seems_to_be_missing)
        } else if (replacingYouTubeVideo && !App.YOUTUBE.isInstalled(activity)) {
            activity.openAppInStore(App.YOUTUBE.packageName())
        } else if (isVideoEditorAvailable() && (!replacingYouTubeVideo || isGif || video.type in listOf(Media.typeLocalUrl, Media.typeAsset))) {
            // The progress dialog stays up until the createProject callback dismisses it.
            activity.showOrUpdateProgress(R.string.processing)

            // The callback gets a project, an error, or neither; neither is treated as a cancelled
            // request.
            VideoProject.createProject(
                activity, filePath,
                image = false,
                fromGif = isGif,
                title = video.assetName,
                onHeavyProcessing = CancelConversionOnDismiss(activity)
            ) { project, e ->
                activity.dialog?.setOnDismissListener(null)
                // The dismiss listener set by CancelConversionOnDismiss is cleared first, so this
                // dismissal cannot cancel a call that has already finished.
                activity.dismissDialog()

                // In the replacement dialog, Edit opens the editor with the user assets context.
                // Add video saves with no section and with the replacement flag set.
                if (project != null && replacingYouTubeVideo) {
                    showAlertDialog(
                        alertCompatResource(
                            activity,
                            R.string.edit_your_videos_for_free_using_our_video_editor,
                            null
                        ) {
                            positiveButton(com.stripe.android.R.string.edit, EditVideoAction(activity, project))
                            neutralPressed(R.string.add_video) {
                                project.saveAsync(
                                    activity,
                                    addAfterSaving = true,
                                    useInEditor = true,
                                    replacingYouTubeVideo = true
                                )
                            }
                        }
                    )
                } else if (project != null && hasBrandKit() && hasPermission("assets_manage")) {
                    // The context the user picks is used both for the editor extras and as the
                    // save section, so Edit and Add video upload to the same place.
                    activity.selectBrandKitContext(true, if (isCompanyUser()) BrandKitContext.EDITOR_COMPANY_ASSETS else BrandKitContext.EDITOR_USER_ASSETS) { brandKitContext ->
                        showAlertDialog(
                            alertCompatResource(
                                activity,
                                R.string.edit_your_videos_for_free_using_our_video_editor,
                                null
                            ) {
                                positiveButton(com.stripe.android.R.string.edit) {
                                    activity.startActivity<VideoEditorActivity>(
                                        "argProjectId" to project.id2,
                                        "argBrandKitContext" to brandKitContext.ordinal,
                                        "argUseInEditorAfterUploadToBrandKit" to true
                                    )
                                }
                                neutralPressed(R.string.add_video) {
                                    project.saveAsync(
                                        activity,
                                        addAfterSaving = true,
                                        section = brandKitContext,
                                        useInEditor = true
                                    )
                                }
                            }
                        )
                    }
                } else if (project != null) {
                    // Users without a brand kit or without the assets_manage permission always get
                    // the user assets context.
                    showAlertDialog(
                        alertCompatResource(
                            activity,
                            R.string.edit_your_videos_for_free_using_our_video_editor,
                            null
                        ) {
                            positiveButton(com.stripe.android.R.string.edit) {
                                activity.startActivity<VideoEditorActivity>(
                                    "argProjectId" to project.id2,
                                    "argBrandKitContext" to BrandKitContext.EDITOR_USER_ASSETS.ordinal,
                                    "argUseInEditorAfterUploadToBrandKit" to true
                                )
                            }
                            neutralPressed(R.string.add_video) {
                                project.saveAsync(
                                    activity,
                                    addAfterSaving = true,
                                    section = BrandKitContext.EDITOR_USER_ASSETS,
                                    useInEditor = true
                                )
                            }
                        }
                    )
                } else if (e is IOException) {
                    activity.showToastRes(R.string.the_selected_file_seems_to_be_missing)
                } else if (e != null) {
                    ThemeUtils.getActivity(activity).showGenericError()
                } else {
                    activity.showToastRes(R.string.request_cancelled)
                }
            }
        } else if (!isGif && replacingYouTubeVideo) {
            activity.replaceYouTubeVideo(video)
        } else if (!isGif && hasBrandKit() && hasPermission("assets_manage")) {
            // The context is passed as its enum ordinal, so the receiver depends on the
            // declaration order of BrandKitContext; reordering the enum changes which context is
            // used.
            activity.selectBrandKitContext(
                true,
                if (isCompanyUser()) BrandKitContext.EDITOR_COMPANY_ASSETS else BrandKitContext.EDITOR_USER_ASSETS
            ) { brandKitContext ->
                activity.startServiceCompat(
                    activity.intentFor<VideoUploadService>(
                        "item" to filePath,
                        "argBrandKitContext" to brandKitContext.ordinal,
                        "argUseInEditorAfterUploadToBrandKit" to true,
                        "argVideoAssemblySkipped" to true
                    ).setData(null)
                )
            }
        } else if (!isGif) {
            // This is the same upload as above, but with the user assets context fixed in place of
            // a picked one.
            activity.startServiceCompat(
                activity.intentFor<VideoUploadService>(
                    "item" to filePath,
                    "argBrandKitContext" to BrandKitContext.EDITOR_USER_ASSETS.ordinal,
                    "argUseInEditorAfterUploadToBrandKit" to true,
                    "argVideoAssemblySkipped" to true
                ).setData(null)
            )
        } else {
            // Only GIFs reach this point, and only when the video editor is not available; with
            // the editor available they are converted above.
            if (!App.DORDERIO.isInstalled(activity) && !App.DORDERIO_PRO.isInstalled(activity)) {
                showAlertDialog(
                    alertCompatResource(
                        activity,
                        R.string.save_gifs_and_export_videos_as_gif,
                        null
                    ) {
                        positiveButton(R.string.get_dorderio_for_free) {
                            // This always points to the store page of App.DORDERIO, even though
                            // App.DORDERIO_PRO is also accepted as installed.
                            ThemeUtils.getActivity(activity)?.openAppInStore(App.DORDERIO.packageName())
                        }
                        // Cancel only closes the dialog.
                        negativeButton(android.R.string.cancel) {}
                    }
                )
            } else {
                // App.DORDERIO_PRO is used when it is installed; otherwise App.DORDERIO, which the
                // check above shows must then be installed. The target is the ADD_VIDEO redirect
                // with type=ADD_EXTRA.
                ThemeUtils.getActivity(activity)?.openInApp(
                    App.DORDERIO_PRO.takeIf { it.isInstalled(activity) } ?: App.DORDERIO,
                    "${enumName(RedirectTarget.ADD_VIDEO)}?type=ADD_EXTRA",
                    true
                )
            }
        }
    }
}

/**
 * Called when the video conversion turns out to be long: dismissing the progress shown while the
 * video project is created cancels the conversion call.
 */
private class CancelConversionOnDismiss(private val activity: DesignEditorActivity) : (Call?) -> Unit {
    /**
     * Called as onHeavyProcessing by createProject with the conversion call. The call may be null,
     * and then closing the dialog cancels nothing.
     */
    override fun invoke(call: Call?) {
        // The dialog is changed on the UI thread because this callback may arrive from another
        // thread.
        activity.runOnUiThread {
            activity.dialog?.setOnDismissListener { call?.cancel() }
        }
    }
}

/**
 * The Edit action of the replacement dialog. It opens the same editor screen as the inline Edit
 * buttons, always with the user assets context.
 */
private class EditVideoAction(private val activity: DesignEditorActivity, private val project: VideoProject) : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        activity.startActivity<VideoEditorActivity>(
            "argProjectId" to project.id2,
            "argBrandKitContext" to BrandKitContext.EDITOR_USER_ASSETS.ordinal,
            "argUseInEditorAfterUploadToBrandKit" to true
        )
    }
}

/** The message dialog builder in the form this file calls it. */
private fun alertCompatResource(
    context: Context,
    @StringRes messageRes: Int,
    @StringRes titleRes: Int?,
    configBuilder: AlertBuilder<out AlertDialog>.() -> Unit
) = context.alertCompatResource(messageRes, titleRes, configBuilder)

/**
 * Saves the video project (VideoProjectSaveAsync): [addAfterSaving] lists it and adds it to the
 * design open in the editor, [section] is the brand kit context it is uploaded to, [useInEditor]
 * uses it in the editor after the upload, and [replacingYouTubeVideo] makes it replace the
 * selected YouTube element.
 */
private fun VideoProject.saveAsync(
    activity: FragmentActivity,
    addAfterSaving: Boolean,
    useInEditor: Boolean,
    section: BrandKitContext? = null,
    replacingYouTubeVideo: Boolean = false
) = saveAsync(activity, listInPrefs = addAfterSaving, filesCreator = section, thumbnailOnly = useInEditor, makeTemplate = replacingYouTubeVideo)

/** The id the video editor opens the project by. */
private val VideoProject.id2 get() = id
