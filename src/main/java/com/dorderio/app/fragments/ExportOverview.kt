/*
 * Shows the project's pages as a horizontal strip of square thumbnails in which the user toggles a
 * multi-page selection. onCreate reads the project from the arguments and the selection from saved
 * state or the arguments, and bind draws each page's number, selection marks and thumbnail. A
 * click toggles a position and posts a cmdPagesSelected event. onEventMainThread takes selection,
 * opened-PDF, project-update and thumbnail-ready events and refreshes the rows they touch.
 * retryPageIds, cleared whenever the view is created, marks pages whose thumbnail is loaded from
 * thumbnailUrl instead of the sized or PDF path.
 */
package com.dorderio.app.fragments

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.dorderio.app.Screen
import com.dorderio.app.model.Event
import com.dorderio.app.model.Project
import com.dorderio.app.utilities.RenderSize
import com.dorderio.app.utilities.pdfIsOpen
import com.dorderio.app.utilities.test.export
import com.dorderio.certificates.R
import com.dorderio.core.fragment.RecyclerScreenFragment
import com.dorderio.core.util.getFromBundle
import com.dorderio.core.util.putJson
import com.dorderio.core.util.union
import com.dorderio.dynamic.loadThumbnail
import com.google.gson.reflect.TypeToken
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.NetworkPolicy
import ui.args
import extensions.positionArgument
import com.dorderio.core.util.toolbarActivity
import app.model.DesignPage as ProjectPage
import resources.dpToPxInt
import ui.formatInt
import ui.isRtl
import ui.setOnApplyWindowInsets
import com.dorderio.core.util.logVerbose
import util.setPaddingAll
import util.setPaddingLeft
import util.setPaddingRight
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

class ExportOverview : RecyclerScreenFragment<ProjectPage>() {
    override val screen = Screen.EXPORT_OVERVIEW

    lateinit var project: Project

    var selectedPositions = ArrayList<Int>()

    /**
     * Concurrent set of designIds, filled by a cmdOnTheFlyJpegIsNowThere event with enabled ==
     * false.
     */
    private val retryPageIds = Collections.newSetFromMap(ConcurrentHashMap<Long, Boolean>())

    override val isPageLoading get() = false

    override val isSwipeRefreshEnabled get() = false

    fun isStaticList() = true

    override fun refreshAdapter() {
        super.refreshAdapter()
        (layoutManager as LinearLayoutManager).orientation = LinearLayoutManager.HORIZONTAL
    }

    override fun getLayoutId() = R.layout.fragment_static_list

    inner class ViewHolder(v: View) : BaseRecyclerHolder(v, 0) {
        val pageImage: ImageView = v.findViewById(R.id.ivPage)
        val pageNumber: TextView = v.findViewById(R.id.tvPage)
        val selectedIcon: View = v.findViewById(R.id.ivSelected)
        val selectionBox: View = v.findViewById(R.id.vSelectionBox)

        init {
            // Squares the thumbnail once its size is known: a 120 px tall image becomes 120 px
            // wide.
            pageImage.whenLaidOut {
                layoutParams.width = height
                requestLayout()
            }
        }

        fun updatePage(i: Int, item: ProjectPage) {
            // The adapter position is the index of the page in the project.
            project.pages[i] = item
        }

        override fun bind(i: Int, item: ProjectPage) {
            // isItemSelectable is true only for positions in selectedPositions, so here it means
            // "is selected".
            val selected = isItemSelectable(i)

            selectedIcon.visibility = if (selected) View.VISIBLE else View.GONE
            selectionBox.visibility = if (selected) View.VISIBLE else View.GONE

            // Positions are zero-based and labels one-based, so position 0 shows "1".
            pageNumber.text = formatInt(i + 1)

            // Pages marked for retry load the plain thumbnailUrl with fit().centerInside() and
            // skip the PDF and sized-URL paths.
            if (item.designId in retryPageIds)
                loadImage(item.thumbnailUrl, pageImage, null, {
                    it.fit().centerInside()
                })
            else
                pageImage.whenLaidOut {
                    // PDF projects render page i locally at RenderSize.TINY; other projects fetch
                    // the 344 thumbnail size through the "/344/" URL segment.
                    if (project.isPdf) {
                        activity?.loadThumbnail(
                            project,
                            this,
                            RenderSize.TINY,
                            i
                        ) { creator, _ ->
                            creator.fit().centerCrop()
                        }
                    } else {
                        loadImage(item.getThumbnailUrlForSize("/344/"), this, this@ViewHolder, { creator ->
                            if (project.isThumbnailCacheDisabled()) {
                                // With the thumbnail cache disabled, the image is kept in neither
                                // the network cache nor the memory cache.
                                creator.networkPolicy(NetworkPolicy.NO_STORE).memoryPolicy(MemoryPolicy.NO_STORE)
                            }
                            creator.fit().centerCrop()
                        }) { retry ->
                            logVerbose("onPageLoadFailed: ${item.thumbnailUrlWithVersion}")

                            // On a failed first attempt, the ping is sent only if this holder
                            // still shows position i, so a holder already recycled for another
                            // page sends nothing.
                            if (!retry && recyclerPosition == i) {
                                (recycler as? ExportOverview)?.let { overview ->
                                    val project = overview.project
                                    overview.activity?.let { project.pingAndNotifyForProjectPage(it, 344, item) }
                                }
                            }
                        }
                    }
                }
        }
    }

    override fun onItemClick(i: Int, v: View) {
        // remove(i) removes the value i, not the index, and returns false if i was absent, in
        // which case i is appended; the list keeps click order.
        if (!selectedPositions.remove(i))
            selectedPositions.add(i)

        scrollToDataItem(i)

        // The payload is the live selectedPositions list, not a copy.
        Event(
            "cmdPagesSelected",
            number = toolbarActivity?.hashCode() ?: 0,
            payload = selectedPositions,
            number2 = hashCode()
        ).post(0L)
    }

    override fun isItemSelectable(i: Int) = i in selectedPositions

    override fun getLayoutRes(position: Int) = R.layout.item_page_export_overview

    override val cache: List<ProjectPage> get() = project.pages

    override fun createViewHolder(viewType: Int, v: View) = ViewHolder(v)

    override fun onLoadFinished() {
        // Nothing to do here
    }

    override fun onCreateView(savedInstanceState: Bundle?) {
        // For an open PDF project, asks for the opened PDF; the reply arrives as cmdGotOpenedPdf
        // and is matched by this fragment's hashCode.
        if (project.isPdf && pdfIsOpen) {
            Event("cmdRequestOpenedPdf", number = hashCode(), project = project).post(0L)
        }

        super.onCreateView(savedInstanceState)

        export.smallPageList.set(recyclerView)

        // Clearing lets a recreated view try the sized or PDF thumbnails again.
        retryPageIds.clear()
        setPaddingAll(3.dpToPxInt(), recyclerView)
        // Keep the list clear of the system window insets on the side they apply to
        recyclerView.setOnApplyWindowInsets {
            if (isRtl)
                // In RTL the right padding becomes the current left padding plus the right inset:
                // left 9 px with a 48 px inset gives right 57 px. LTR mirrors this.
                setPaddingRight(paddingLeft + it.systemWindowInsetRight, this)
            else
                setPaddingLeft(paddingRight + it.systemWindowInsetLeft, this)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val args = args

        // A missing or unreadable argument falls back to an empty Project.
        project = args.getFromBundle("argProject", object : TypeToken<Project>() {}) ?: Project()

        if (savedInstanceState == null)
            // Only on first creation, so a restored instance keeps its own state.
            selectedPosition = positionArgument

        // Saved state wins when it holds "item"; otherwise the arguments must carry an "item"
        // list, or the !! throws.
        selectedPositions = (if (savedInstanceState != null && savedInstanceState.containsKey("item")) savedInstanceState else args)
            .getIntegerArrayList("item")!!
    }

    fun onEventMainThread(event: Event) {
        when (event.command) {
            "cmdPagesSelected" -> {
                // Only events whose number equals this fragment's hashCode are applied.
                if (event.number == hashCode()) {
                    val positions = event.payload as MutableList<Int>
                    val oldSelectedPositions = selectedPositions
                    // The received list is copied, so later clicks do not change the sender's
                    // list.
                    selectedPositions = ArrayList(positions)
                    // Go over both the new and the previous selection
                    positions.union(oldSelectedPositions).forEach {
                        scrollToDataItem(it)
                    }
                }
            }
            "cmdGotOpenedPdf" -> {
                val p = event.project
                // The project is matched by equality and the request by hashCode, then replaced
                // with the event's instance.
                if (p == project && event.number == hashCode())
                    project = event.project!!
            }
            "cmdUpdateProject" -> {
                if (project == event.project) {
                    project = event.project!!
                    // Writing the project back to the arguments means a recreated fragment reads
                    // this version in onCreate.
                    arguments?.putJson("argProject", project)
                    reload()
                }
            }
            "cmdOnTheFlyJpegIsNowThere" -> {
                // text carries the project key and delay the page's designId; enabled == false
                // sends the page to the retry path before its row is redrawn.
                if (event.text == project.key) {
                    val page = items.find { event.delay == it.designId }
                    if (page != null) {
                        if (event.enabled == false)
                            retryPageIds += page.designId

                        updateItem(page)
                    }
                }
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Stored under the same "item" key that onCreate reads back.
        outState.putIntegerArrayList("item", ArrayList(selectedPositions))
    }
}
