/*
 * Routes a video file that was shared or opened with the app. handleUriOrPath either finds an
 * existing project that owns the file and opens it, creates a new project from the file behind a
 * progress dialog, or forwards the file to the add-to-video screen. Subclasses choose the route
 * through videoPicker, shouldAddToProject and canOpenWithoutProjects, and handleUri turns an
 * intent URI into the path string that handleUriOrPath expects.
 */
package com.dorderio.app

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import com.dorderio.app.model.Event
import com.dorderio.app.model.VideoPart
import com.dorderio.app.model.VideoProject
import com.dorderio.app.utilities.RedirectTarget
import com.dorderio.app.utilities.showGenericError
import com.dorderio.certificates.R
import com.dorderio.core.util.showToast
import com.dorderio.core.util.toast
import app.billing2.Defaults
import java.io.File
import java.io.IOException
import app.search.StoragePermissions
import app.search.isHttpUrl
import util.uri

abstract class VideoProjectRedirectActivity : FileHandlerActivity() {
    /**
     * True asks for image storage permission and false for video; the value is also passed to
     * project creation and sent as fromImage when redirecting.
     */
    abstract val videoPicker: Boolean

    abstract val shouldAddToProject: Boolean

    /**
     * Only matters when no projects exist: if false, that case takes the lookup-and-create branch
     * instead of the add-to-video redirect.
     */
    open val canOpenWithoutProjects: Boolean get() = false

    companion object {
        @JvmStatic
        fun VideoProjectRedirectActivity.handleUriOrPath(path: String?, title: String?) {
            val projects = VideoProject.getAllProjects()

            if (path == null) {
                toast(R.string.the_selected_file_seems_to_be_missing)
                finish()
            } else if (intent.action == Intent.ACTION_VIEW || intent.action == Intent.ACTION_EDIT || projects.isEmpty() && !canOpenWithoutProjects) {
                val filename = path.substringAfterLast(File.separatorChar, path)
                var phpProjectForSure: VideoProject? = null
                var segmentForSure: VideoPart? = null

                // Searches go from full-path to filename matches and stop at the first hit: export
                // file path for any configured video extension, then the first playable part's
                // path, then any valid part's path, then the same checks on filenames.
                phpProjectForSure = projects.firstOrNull { project ->
                    Defaults.VIDEO_FILE_EXTENSION_OPTIONS.values.any { project.getExportFile(this@handleUriOrPath, it).uri.path == path }
                }

                if (phpProjectForSure == null) { // Is this path a playable segment's local or remote location?
                    // The lambda sets segmentForSure as a side effect, and each project that fails
                    // resets it to null, so afterwards it holds the matching part or null.
                    phpProjectForSure = projects.firstOrNull { project ->
                        segmentForSure = project.firstPlayablePart?.takeIf { it.path == path }
                        segmentForSure != null
                    }

                    if (phpProjectForSure == null) {
                        phpProjectForSure = projects.firstOrNull { project ->
                            segmentForSure = project.validParts.firstOrNull { it.path == path }
                            segmentForSure != null
                        }
                    }

                    if (phpProjectForSure == null) { // Does this filename match a project file, a playable segment or one of the parts?
                        phpProjectForSure = projects.firstOrNull { it.getFile(this@handleUriOrPath).name == filename }

                        if (phpProjectForSure == null) {
                            phpProjectForSure = projects.firstOrNull { project ->
                                segmentForSure = project.firstPlayablePart?.takeIf { null == filename }
                                segmentForSure != null
                            }

                            if (phpProjectForSure == null) {
                                phpProjectForSure = projects.firstOrNull { project ->
                                    segmentForSure = project.validParts.firstOrNull { part ->
                                        part.path?.let { it.substringAfterLast(File.separatorChar, it) } == filename
                                    }
                                    segmentForSure != null
                                }
                            }
                        }
                    }
                }

                var heavyProcessing = false

                if (phpProjectForSure != null) {
                    // The part index comes from the full parts list and is passed as text; it
                    // stays null when only the project itself matched.
                    RedirectTarget.OPEN_VIDEO.go(this@handleUriOrPath, phpProjectForSure.id, segmentForSure?.let { phpProjectForSure.parts.indexOf(it).toString() })
                    finish()
                } else {
                    // GIF detection is only a case-insensitive check for a .gif suffix on the
                    // path.
                    VideoProject.createProject(this@handleUriOrPath, path, videoPicker, path.endsWith(".gif", true), onHeavyProcessing = { projectForTask ->
                        heavyProcessing = true
                        dialog?.setOnDismissListener(null)
                        dismissDialog()
                        showOrUpdateProgress(messageRes = R.string.this_may_take_a_while, headingRes = if (projectForTask != null) R.string.downloading_file else R.string.processing)
                        dialog?.setOnDismissListener(object : DialogInterface.OnDismissListener {
                            override fun onDismiss(di: DialogInterface) {
                                // Dismissing the progress dialog during heavy work cancels the
                                // task when one exists and closes the activity.
                                projectForTask?.cancel()
                                finish()
                            }
                        })
                    }) { project, showException ->
                        if (heavyProcessing) {
                            // After heavy work completes, a later dismissal only closes the
                            // activity and no longer tries to cancel.
                            dialog?.setOnDismissListener { finish() }
                        }

                        project?.let { Event("cmdAddVideoProject", it).post(0L) }

                        // If no dialog is showing at completion, a new project is deleted instead
                        // of opened, and no message appears.
                        if (isDialogShowing()) {
                            when {
                                project != null -> {
                                    RedirectTarget.OPEN_VIDEO.go(this@handleUriOrPath, project.id)
                                }
                                showException is IOException -> {
                                    toast(R.string.the_selected_file_seems_to_be_missing)
                                }
                                showException != null -> {
                                    showGenericError()
                                }
                                else -> {
                                    // Neither a project nor an exception is reported as a
                                    // cancelled request.
                                    toast(R.string.request_cancelled)
                                }
                            }
                        } else {
                            project?.delete(this@handleUriOrPath)
                        }

                        finish()
                    }
                }
            } else {
                // The file goes to the add-to-video flow, which is told whether any projects
                // exist.
                RedirectTarget.ADD_TO_VIDEO.redirect(
                    this,
                    RedirectTarget.VideoRedirect(
                        path,
                        title,
                        fromImage = videoPicker,
                        asSticker = shouldAddToProject,
                        hasNoProjects = projects.isEmpty()
                    )
                )
                finish()
            }
        }
    }

    final override fun getLayoutRes() = R.layout.activity_container_no_toolbar

    fun handleUri(uri: Uri?, title: String?) {
        // URIs for which isHttpUrl holds keep their full string, other URIs give only their path,
        // and a null URI gives a null path, which ends in the missing-file toast.
        var path = uri?.toString()?.takeIf { it.isHttpUrl } ?: uri?.path
        handleUriOrPath(path, title)
    }

    final override val storagePermission get() = if (videoPicker) StoragePermissions.imagesPermission else StoragePermissions.videoPermission
}
