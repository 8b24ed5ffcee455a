package com.dorderio.dynamic

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageView
import androidx.core.content.FileProvider
import com.dorderio.app.Screen
import com.dorderio.app.activity.main.ViewerActivity
import com.dorderio.app.model.Project
import app.model.DesignPage as ProjectPage
import com.dorderio.app.utilities.RenderSize
import com.dorderio.core.util.doAsyncDefault
import com.squareup.picasso.RequestCreator
import org.jetbrains.anko.uiThread
import java.io.File

/** Covers and page details of PDFs that live on the device. */
object DynamicPdf {
    /**
     * Covers are always the first page, at SMALL size.
     */
    fun loadCover(activity: Activity, project: Project, cover: ImageView, modification: (RequestCreator, Boolean) -> Unit) =
        RenderHelper.renderPage(activity, project, cover, RenderSize.SMALL, 0, modification)

    /** Reads the page count of the project's file; null when it cannot be read. */
    fun loadDetails(activity: Activity, project: Project, callback: (Project?) -> Unit) =
        loadProject(activity, project, callback)
}

/** Page previews of local projects. */
object DynamicRenderer {
    fun loadPreview(activity: Activity, project: Project, imageView: ImageView, size: RenderSize, modification: (RequestCreator, Boolean) -> Unit) =
        RenderHelper.renderPage(activity, project, imageView, size, 0, modification)

    fun render(activity: Activity, project: Project, imageView: ImageView, size: RenderSize, modification: (RequestCreator, Boolean) -> Unit) =
        RenderHelper.renderPage(activity, project, imageView, size, 0, modification)
}

/**
 * Opens the project's file and fills its pages from the file; the callback gets null when the
 * file is missing or unreadable.
 */
fun loadProject(context: Context, project: Project, callback: (Project?) -> Unit) {
    val file = File(project.path)

    // The file is read in the background; the callback runs inside the uiThread block.
    context.doAsyncDefault {
        val pages = if (file.exists()) RenderHelper.readPages(file) else null

        uiThread {
            if (pages == null)
                callback(null)
            else {
                // The page list is the project's own; its sizes come from the file, in points.
                (project.pages as? MutableList<ProjectPage>)?.apply {
                    clear()
                    pages.forEachIndexed { index, (width, height) ->
                        add(ProjectPage().also {
                            // Ids count from 1 while the index counts from 0, so the third page
                            // gets id 3.
                            it.designId = index + 1L
                            it.width = width.toDouble()
                            it.height = height.toDouble()
                            // Sizes are whole points, truncated by readPages: 595.28 pt becomes
                            // 595.
                            it.unit = "pt"
                        })
                    }
                }
                callback(project)
            }
        }
    }
}

fun fetchPreviewUrl(activity: Activity, project: Project, callback: (Project?) -> Unit) =
    loadProject(activity, project, callback)

fun loadIntoSync(activity: Activity, project: Project, imageView: ImageView, size: RenderSize, modification: (RequestCreator, Boolean) -> Unit) =
    RenderHelper.renderPage(activity, project, imageView, size, 0, modification)

fun Activity.loadProjectPreview(project: Project, imageView: ImageView, size: RenderSize?, modification: (RequestCreator) -> Unit) =
    RenderHelper.renderPage(this, project, imageView, size ?: RenderSize.MEDIUM, 0) { creator, _ -> modification(creator) }

fun Activity.loadThumbnail(project: Project, imageView: ImageView, size: RenderSize, pageIndex: Int, modification: (RequestCreator, Boolean) -> Unit) =
    RenderHelper.renderPage(this, project, imageView, size, pageIndex, modification)

fun ViewerActivity.refreshProject(project: Project, callback: (Project?) -> Unit) =
    loadProject(this, project, callback)

/** Shows the project's pages, one viewer page per page of the file. */
fun ViewerActivity.getProjectLayout(project: Project, overlayId: Int = 0, containerId: Int = 0) {
    if (overlayId != 0)
        findViewById<View>(overlayId)?.visibility = View.VISIBLE
    if (containerId != 0)
        findViewById<View>(containerId)?.visibility = View.VISIBLE

    // One viewer page per project page; an empty page list adds none.
    project.pages.forEach { _ -> addPageWithDefaults(pageScreen = Screen.VIEWER_PAGE) }
}

/** Opens the PDF in an installed viewer app; false when none can show it. */
fun openPdfViewer(activity: Activity, file: File, viewerInfo: Any?): Boolean {
    // The authority must match a FileProvider declared as <package>.fileprovider; getUriForFile
    // throws IllegalArgumentException for a file outside its configured paths.
    val uri: Uri = FileProvider.getUriForFile(activity, activity.packageName + ".fileprovider", file)
    // The read grant lets the viewer open the content URI without storage access of its own.
    val intent = Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/pdf")
        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

    // Any failure, such as ActivityNotFoundException when no app handles PDFs, gives false.
    return try {
        activity.startActivity(intent)
        true
    } catch (t: Throwable) {
        false
    }
}
