/*
 * Shows one page of a Project in a zoomable photo view, and picks a PDF layout when the project is
 * a PDF and a PDF renderer is available. The project is read from the arguments in onCreate.
 * loadData sets up the photo view and loads the image only when the project has a local path. A
 * later on-the-fly JPEG event for this project and page either reloads the image or shows a
 * broken-image icon.
 */
package com.dorderio.app.fragments.create

import android.os.Bundle
import android.view.View
import com.dorderio.app.Screen
import com.dorderio.app.model.Event
import com.dorderio.app.model.Project
import com.dorderio.app.model.Size
import com.dorderio.app.utilities.fitSize
import com.dorderio.app.utilities.isPdfRendererUnavailable
import com.dorderio.certificates.R
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.getFromBundle
import com.dorderio.core.util.intoWithCallback
import com.dorderio.core.util.loadPath
import com.dorderio.core.util.loadResourceHighPriority
import ui.index
import com.dorderio.core.view.TextView
import com.github.chrisbanes.photoview.PhotoView
import com.google.gson.reflect.TypeToken
import com.squareup.picasso.RequestCreator
import helpers.isAttached
import app.util.ThemeUtils

class ViewerPage : ScreenFragment() {
    companion object {
        const val INDEX = 0
    }

    lateinit var project: Project

    override val screen = Screen.VIEWER_PAGE

    /**
     * Reads project, so onCreate must have set it before the layout is requested.
     */
    override fun getLayoutId(): Int = if (project.isPdf && !isPdfRendererUnavailable()) R.layout.fragment_viewer_page_pdf else R.layout.fragment_viewer_page

    fun loadImage() {
        if (project.isPdf) {
            findViewCached(R.id.pdfView)?.let { project }
        } else {
            (findViewCached(R.id.tvStatus) as TextView?)?.visibility = View.GONE

            val page = project.pages[index]

            // The frame is twice the screen in each dimension; a 1080x1920 display gives a
            // 2160x3840 frame that fitSize scales the page into.
            val frameSize = Size(ThemeUtils.displayMetrics.widthPixels * 2f, ThemeUtils.displayMetrics.heightPixels * 2f)

            val pageSize = fitSize(
                Size(page.width, page.height),
                frameSize
            )

            // Shared by the first request and the one built in the callback, so both resize to the
            // same fitted size with centerInside.
            fun manageCacheAndScale(request: RequestCreator) {
                request.resize(pageSize.width.toInt(), pageSize.height.toInt()).centerInside()
            }

            val request = loadPath(page.getThumbnailUrlForSize("/344/"))
            manageCacheAndScale(request)
            request.intoWithCallback(findViewCached(R.id.photoView) as PhotoView, this) { _, _ ->
                loadPath(page.getThumbnailUrlForSize("/344/")).also { manageCacheAndScale(it) }
            }
        }
    }

    override fun loadData(args: Bundle?) {
        if (!project.isPdf) {
            (findViewCached(R.id.photoView) as PhotoView?)?.run {
                // Three zoom steps, and a tap on the image navigates back.
                setScaleLevels(1f, 2f, 5f)
                setOnClickListener { activity?.onBackPressed() }
            }
        }

        // With an empty localPath nothing loads yet; the image can still arrive later through the
        // JPEG event.
        if (project.localPath.isNotEmpty())
            loadImage()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Falls back to an empty Project when the argument is missing, so the lateinit project is
        // always set after onCreate.
        project = arguments?.getFromBundle("argProject", ProjectTypeToken()) ?: Project()
    }

    fun onEventMainThread(event: Event) {
        when {
            event.command == "cmdOnTheFlyJpegIsNowThere" -> {
                // Matches the event to this page by localPath in text and the page's designId in
                // delay; getOrNull gives null for an index with no page.
                if (event.text == project.localPath && event.delay == project.pages.getOrNull(index)?.designId) {
                    // A null enabled counts as success; only an explicit false shows the
                    // broken-image icon, and only while attached.
                    if (event.enabled != false)
                        loadImage()
                    else if (isAttached)
                        loadResourceHighPriority(R.drawable.ic_broken_image_gray_24dp).fit().centerInside().into(findViewCached(R.id.photoView) as PhotoView?)
                }
            }
        }
    }

    val viewCache = mutableMapOf<Int, View>()

    fun findViewCached(id: Int): View? =
        viewCache[id] ?: view?.findViewById<View>(id)?.also { viewCache[id] = it }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }

    override fun clearCache() = viewCache.clear()

    /**
     * A concrete TypeToken subclass, so the Project type is available when the argument is read
     * back from the bundle.
     */
    class ProjectTypeToken : TypeToken<Project>()

}
