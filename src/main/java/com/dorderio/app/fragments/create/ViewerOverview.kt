/*
 * Shows a project's pages as a strip of thumbnails and keeps one page selected, sized from the
 * inset-aware strip dimension and scaled per page. The selected index lives in currentPage. It is
 * restored from saved state or the "index" argument, and it is broadcast as a "cmdPageSelected"
 * event tagged with this fragment's hashCode so the fragment can skip its own echo. Incoming
 * project events replace project, optionally reloading items or rebinding a single page. PDF
 * projects render previews through DynamicRenderer; other projects load a "/344/" thumbnail URL,
 * and a failed load asks the project to ping for that page until the page is reported unavailable.
 */
package com.dorderio.app.fragments.create

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import com.dorderio.app.Screen
import com.dorderio.app.activity.ActivityClickListener
import com.dorderio.app.fragments.ViewClickDispatcher
import com.dorderio.app.model.Event
import com.dorderio.app.model.Project
import com.dorderio.app.model.Size
import com.dorderio.app.utilities.RenderSize
import com.dorderio.app.utilities.loadingPlaceholder
import com.dorderio.app.utilities.pdfEditingEnabled
import com.dorderio.app.utilities.scaledPageSize
import com.dorderio.app.utilities.test.viewer
import com.dorderio.certificates.R
import com.dorderio.core.base.recycler.Recycler
import com.dorderio.core.fragment.RecyclerScreenFragment
import com.dorderio.core.util.getFromBundle
import com.dorderio.core.util.placeholderOrBrokenImage
import com.dorderio.core.util.putJson
import com.dorderio.core.util.resize
import com.dorderio.core.util.resizeToFit
import com.dorderio.dynamic.DynamicRenderer
import com.google.gson.reflect.TypeToken
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.RequestCreator
import decorations.SpacingDecoration
import app.search.FragmentUtils
import app.search.ResourceToastListener
import kotlinx.android.synthetic.main.fragment_viewer_overview.bClose
import kotlinx.android.synthetic.main.fragment_viewer_overview.bSettings
import com.dorderio.core.util.Logger2
import app.model.DesignPage
import app.util.getFragmentColor
import app.util.ThemeUtils.getFragmentColor
import app.util.ThemeUtils.getDimensionPixels
import ui.setOnApplyWindowInsets
import ui.startInset
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

class ViewerOverview : RecyclerScreenFragment<DesignPage>() {
    override val screen = Screen.VIEWER_OVERVIEW
    override fun isTrackedScreen() = true
    override fun hasHeader() = false

    class ProjectTypeToken : TypeToken<Project>()

    lateinit var project: Project

    /**
     * Index into items of the selected page; onCreate overwrites this default from saved state or
     * arguments.
     */
    private var currentPage = DEFAULT_PAGE

    /** Ids of pages whose on-the-fly image was reported as unavailable; their load errors are not re-requested. */
    val loadedItemIds: MutableSet<Long> = Collections.newSetFromMap(ConcurrentHashMap<Long, Boolean>())

    /**
     * The request carries this instance's hashCode so the "cmdGotOpenedPdf" reply can be matched
     * to it; super runs before the synthetic views and recyclerView are touched.
     */
    override fun onCreateView(savedInstanceState: Bundle?) {
        if (project.isPdf && pdfEditingEnabled())
            Event("cmdRequestOpenedPdf", number = hashCode(), project = project).post(0L)

        super.onCreateView(savedInstanceState)

        viewer.pageList.set(recyclerView)
        viewer.button.close.set(bClose)
        viewer.button.settings.set(bSettings)
        // Cleared on every view creation, so pages reported unavailable before get another chance
        // to ping.
        loadedItemIds.clear()

        // Landscape fixes the width and portrait fixes the height, each grown by the inset on that
        // side; for example a 100px dimension and a 24px top inset give a portrait height of
        // 124px.
        recyclerView.setOnApplyWindowInsets {
            layoutParams.width = if (isLandscape) getDimensionPixels(R.dimen.viewer_overview_size) + startInset(it) else 0
            layoutParams.height = if (isLandscape) 0 else getDimensionPixels(R.dimen.viewer_overview_size) + it.systemWindowInsetTop
            setPaddingRelative(startInset(it), it.systemWindowInsetTop, 0, paddingBottom)
        }

        // Captured once outside the listener so each inset dispatch adds the inset to the original
        // margin instead of stacking on the previous result.
        val initialMargin = (bClose.layoutParams as ViewGroup.MarginLayoutParams).topMargin
        bClose.setOnApplyWindowInsets {
            (layoutParams as ViewGroup.MarginLayoutParams).topMargin = it.systemWindowInsetTop + initialMargin
            requestLayout()
        }
        bClose.setOnLongClickListener(ResourceToastListener(R.string.fullscreen, bClose))
        bClose.setOnClickListener(ViewClickDispatcher(this, 9))

        // The settings button is only shown and wired for PDF projects when PDF editing is
        // enabled.
        if (project.isPdf && pdfEditingEnabled()) {
            bSettings.show()
            bSettings.setOnLongClickListener(ResourceToastListener(R.string.settings, bSettings))
            bSettings.setOnClickListener(ActivityClickListener(this, 15))
        }

        recyclerView.addItemDecoration(SpacingDecoration(this, 64))
    }

    fun onEventMainThread(event: Event) {
        when (event.type) {
            "cmdPageSelected" -> {
                // selectPage posts this fragment's hashCode as payload, so an event carrying it
                // came from here and is skipped.
                if (event.payload != hashCode())
                    selectPage(event.number)
            }
            "cmdGotOpenedPdf" -> {
                // Only the reply to this instance's own request is accepted, and the received
                // project instance replaces the current one.
                if (event.project == project && event.number == hashCode())
                    project = event.project!!
            }
            "cmdUpdateProjectPage" -> {
                if (event.project == project) {
                    project = event.project!!
                    scrollToDataItem(event.number)
                }
            }
            "cmdOnTheFlyJpegIsNowThere" -> {
                // event.success is nullable, so only an explicit false marks the page as
                // unavailable; the page is rebound either way so its image is requested again.
                if (event.text == project.key) {
                    val page = items.firstOrNull { event.id == it.designId }
                    if (page != null) {
                        if (event.success == false)
                            loadedItemIds.add(page.designId)

                        notifyItemChanged(page)
                    }
                }
            }
            "cmdUpdateProject" -> {
                if (event.project == project) {
                    project = event.project!!
                    // Writing the project back into arguments lets a recreated fragment read the
                    // updated project in onCreate; a payload of true keeps the current items.
                    arguments?.putJson("argProject", project)

                    val doNotReloadItems = event.payload == true
                    if (!doNotReloadItems)
                        reloadItems()
                }
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Read back in onCreate ahead of the argument value.
        outState.putInt("index", currentPage)
    }

    /**
     * Ignores the current page and out-of-range indexes; with 5 items only 0 through 4 are
     * accepted. The refresh updates which row isItemSelectable reports.
     */
    fun selectPage(page: Int) {
        if (page != currentPage && page in 0 until items.size) {
            Logger2.info("Viewer onPageSelect: $page")

            currentPage = page
            refreshAdapter()
            requestLayoutIfLaidOut()
            Event("cmdPageSelected", number = page, payload = hashCode()).post(0L)
        }
    }

    override fun getLayoutId() = R.layout.fragment_viewer_overview

    /** The pages from the selected one to the end. */
    val pageCount: Int
        get() = (items.size - currentPage).coerceAtLeast(0)

    override fun getLayoutRes(viewType: Int) = R.layout.item_page_viewer

    /**
     * Reads project.pages on each access, so replacing project changes what this returns.
     */
    override val cache: List<DesignPage>
        get() = project.pages
    override fun hasFooter(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val arguments = FragmentUtils.argumentsOrEmpty(this)

        project = arguments.getFromBundle<Project>("argProject", ProjectTypeToken()) ?: Project()

        // takeIf guards against getInt returning 0 for a missing key, which would override the
        // "index" argument.
        val savedPageIndex = savedInstanceState?.takeIf { it.containsKey("index") }?.getInt("index")
        currentPage = savedPageIndex ?: arguments.getInt("index", DEFAULT_PAGE)
    }

    override fun createViewHolder(viewType: Int, v: View) = ViewHolder(v)

    inner class ViewHolder(v: View) : RecyclerScreenFragment<DesignPage>.BaseRecyclerHolder(v, 0) {
        val marginParams = v.layoutParams as ViewGroup.MarginLayoutParams
        val pageImage: ImageView = v.findViewById(R.id.ivPage)

        fun openPage(position: Int, item: DesignPage) {
            selectPage(position)
        }

        // Runs once laid out, because the scaled size depends on the fragment's measured layout;
        // only the margins along the strip's scrolling axis are subtracted.
        override fun bind(position: Int, item: DesignPage) = onLaidOut(position) {
            val horizontalPadding = if (isLandscape) marginParams.leftMargin + marginParams.rightMargin else 0
            val verticalPadding = if (!isLandscape) marginParams.topMargin + marginParams.bottomMargin else 0
            val scaledSize = scaledPageSize(
                this@ViewerOverview,
                Size(item.width, item.height),
                horizontalPadding = horizontalPadding,
                verticalPadding = verticalPadding
            )

            // When the scaled size is not positive, the image fills the strip's fixed side and
            // wraps the other.
            pageImage.layoutParams.width = if (scaledSize.width > 0f) scaledSize.width.toInt()
            else if (isLandscape) ViewGroup.LayoutParams.MATCH_PARENT else ViewGroup.LayoutParams.WRAP_CONTENT
            pageImage.layoutParams.height = if (scaledSize.height > 0f) scaledSize.height.toInt()
            else if (isLandscape) ViewGroup.LayoutParams.WRAP_CONTENT else ViewGroup.LayoutParams.MATCH_PARENT
            pageImage.requestLayout()

            // mustReload keeps Picasso from storing the image in disk or memory cache. With a
            // known size the image is resized to exactly that box with a matching placeholder;
            // otherwise it is fitted to the view minus the padding.
            val modification: (Recycler<DesignPage>.(RequestCreator, Boolean) -> Unit) = { creator, allowError ->
                if (project.mustReload)
                    creator.networkPolicy(NetworkPolicy.NO_STORE).memoryPolicy(MemoryPolicy.NO_STORE)
                if (scaledSize.width > 0f && scaledSize.height > 0f) {
                    creator.resize(scaledSize.width, scaledSize.height).centerInside().placeholderOrBrokenImage(
                        loadingPlaceholder(
                            this@ViewerOverview.activity,
                            scaledSize,
                            getFragmentColor(this@ViewerOverview, R.color.image_loading_background)
                        ),
                        allowError
                    )
                } else creator.resizeToFit(this, horizontalPadding, verticalPadding)
            }

            // The callback checks the recycler again, because the holder may be bound to a
            // detached or different fragment by the time rendering finishes.
            if (project.isPdf) {
                val overview = recycler as? ViewerOverview
                if (overview != null) {
                    val activity = overview.activity
                    if (activity != null) {
                        DynamicRenderer.loadPreview(activity, overview.project, pageImage, RenderSize.SMALL) { creator, allowError ->
                            val target = this@ViewHolder.recycler as? ViewerOverview
                            if (target != null && FragmentUtils.isAttached(target))
                                modification(target, creator, allowError)
                        }
                    }
                }
            } else {
                // allowError is true once the page is in loadedItemIds, so the broken-image state
                // is passed through after the page was reported unavailable.
                loadImage(item.getThumbnailUrlForSize("/344/"), pageImage, this@ViewHolder, resize = { creator ->
                    modification(this, creator, (this as ViewerOverview).loadedItemIds.contains(item.designId))
                }) { allowError ->
                    Logger2.error("onPageLoadFailed: ${item.thumbnailUrlWithVersion}")
                    // Pings only when errors are not yet allowed, the holder still shows this
                    // position (not recycled), and the page has not been reported; 344 matches the
                    // size segment in the URL.
                    val overview = recycler as? ViewerOverview
                    if (overview != null && !allowError && recyclerPosition == position
                        && !overview.loadedItemIds.contains(item.designId)
                    ) {
                        val project = overview.project
                        val activity = overview.activity
                        if (activity != null)
                            project.pingAndNotifyForProjectPage(activity, 344, project.pages.getOrNull(position))
                    }
                }
            }
        }
    }

    /**
     * Only the row at currentPage reports as selectable.
     */
    override fun isItemSelectable(position: Int) = position == currentPage

    fun onSelectionCleared() {
    }

    /**
     * Both click and long click just select the page.
     */
    override fun onItemClick(position: Int, v: View) {
        selectPage(position)
    }

    override fun onItemLongClick(position: Int, view: View) {
        selectPage(position)
    }

    override fun refreshAdapter() {
        super.refreshAdapter()

        // Portrait forces a horizontal strip after the base refresh, matching the fixed height set
        // in the inset listener.
        if (!isLandscape)
            (layoutManager as LinearLayoutManager).orientation = LinearLayoutManager.HORIZONTAL
    }

    override fun addItems(items: Collection<DesignPage>?) {
        super.addItems(items)
        selectPage(currentPage)
    }

    companion object {
        /**
         * First page, used when neither saved state nor arguments give an index.
         */
        const val DEFAULT_PAGE = 0
    }

}
