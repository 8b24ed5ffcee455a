/*
 * Lists the saved versions of one page of a project in a grid, each with a thumbnail and how long
 * ago it was saved. onCreate reads the project and the 1-based current page from arguments.
 * refreshFromNetwork then checks that page exists and fetches its versions in a single unpaginated
 * request. Swipe refresh and a pro-unlock event both reload. Tapping a version posts
 * "cmdApplyVersion" with its id and closes the panel.
 */
package com.dorderio.app.fragments.editor

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.billing2.AnalyticsLogger
import app.common.UrlFormats
import app.editor.PaginatedScrollLockFragment
import com.dorderio.core.util.Logger2
import app.model.DocumentVersion
import app.resources.EnvironmentConfig
import app.search.requireArgs
import app.util.ThemeUtils
import com.dorderio.app.Screen
import com.dorderio.app.model.Event
import com.dorderio.app.model.Project
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.utilities.loadPageThumbnail
import com.dorderio.app.utilities.showNetworkError
import com.dorderio.app.utilities.test.versionHistory
import com.dorderio.certificates.R
import com.dorderio.core.base.runDelayed
import com.dorderio.core.util.fromJsonSafely
import com.dorderio.core.util.getFromBundle
import com.dorderio.core.util.trimmedText
import com.dorderio.core.util.showFragmentToastRes
import com.dorderio.core.util.capitalizeLocalized
import kotlinx.android.synthetic.main.fragment_pull_out_history.*
import org.json.JSONArray

class PullOutHistory : PaginatedScrollLockFragment<DocumentVersion>() {
    override val screen = Screen.PULL_OUT_HISTORY

    override val emptyTextResId get() = R.string.previous_versions_of_your_design_will_appear_here

    override val isSwipeRefreshEnabled get() = true

    override val isPaginationEnabled get() = false

    /**
     * Columns: phone 1 portrait / 2 landscape, tablet 2 / 3, large tablet 3 / 4.
     */
    override val spanCount get() = if (isLargeTablet) (if (isLandscape) 4 else 3) else (if (isTablet) (if (isLandscape) 3 else 2) else if (isLandscape) 2 else 1)

    override fun createViewHolder(type: Int, v: View) = ViewHolder(v)

    override fun getLayoutRes(type: Int) = R.layout.item_version

    override fun getElevationView(): View? = tvTitle

    override fun getLayoutId() = R.layout.fragment_pull_out_history

    /**
     * The page counts as loading for as long as no versions are in the list.
     */
    override val isPageLoading get() = items.isEmpty()

    lateinit var project: Project
    /**
     * 1-based index into project.pages.
     */
    var currentPage = 1

    override fun refreshFromNetwork() {
        // A page past the end, such as 3 of 2, shows a toast, logs the exception and leaves after
        // 100 ms without fetching.
        if (currentPage > project.pages.size) {
            showFragmentToastRes(R.string.terrible_failure)
            val e = Exception("Invalid current page for design history: $currentPage > ${project.pages.size}")
            Logger2.logException(e)
            runDelayed(100L) { goBack() }
            return
        }

        // The path uses the project id and the designId of pages[currentPage - 1], so page 1 maps
        // to pages[0].
        FirestarterK<JSONArray>(
            activity,
            "business/projects/%1\$s/pages/%2\$s/versions".format(project.projectId, project.pages[currentPage - 1].designId),
            env = EnvironmentConfig.getApiUrl(),
            completion = {
                if (it.result != null) {
                    val jsonVersions = it.result.toString()
                    // Unparseable JSON adds an empty list, and a null result shows a network
                    // error; the adapter is refreshed in both cases.
                    val list = jsonVersions.fromJsonSafely<List<DocumentVersion>>()
                    addItems(list ?: listOf())
                } else {
                    showNetworkError()
                }

                refreshAdapter()
            }
        )
    }

    override fun loadData(savedInstanceState: Bundle?) {
        super.loadData(savedInstanceState)

        versionHistory.versionList.set(recyclerView)
        val padding = ThemeUtils.dpToPxInt(4)
        recyclerView.setPadding(padding, padding, padding, padding)

        tvTitle.text = tvTitle.trimmedText().capitalizeLocalized()
    }

    override fun onEventMainThread(event: Event) {
        super.onEventMainThread(event)

        if (event.command == "cmdNotifyProUnlocked")
            reload()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing project falls back to an empty Project, and a missing page falls back to 1.
        project = arguments?.getFromBundle<Project>("argProject") ?: Project()
        currentPage = requireArgs().getInt("argEditorCurrentPage", 1)
    }

    override fun onItemClick(position: Int, v: View) {
        AnalyticsLogger.logEventSimple("Apply version", true, true)
        Event("cmdApplyVersion", items[position].versionId).post()
        goBack()
    }

    inner class ViewHolder(v: View) : BaseRecyclerHolder(v, 0) {
        val cover = v.findViewById<ImageView>(R.id.ivCover)
        val age = v.findViewById<TextView>(R.id.tvAge)

        override fun bind(position: Int, item: DocumentVersion) {
            onLaidOut(position) {
                // The status format is looked up by project type ("video" or "design"), filled
                // with the region host, and cut before its last '/', or to "" when it has none.
                val projectTypeUrl = UrlFormats.statuses.getValue(project.type.split('.').last()).format(EnvironmentConfig.getRegionHost()).substringBeforeLast('/', "")
                // Only spaces are escaped; other characters go into the URL unchanged.
                val previewNameUrl = item.previewName.replace(" ", "%20")
                loadImage(
                    "$projectTypeUrl$previewNameUrl",
                    cover,
                    resize = { creator ->
                        // Thumbnail takes two fifths of the list's inner width
                        val mar = ThemeUtils.dpToPx(8f)
                        val width = recyclerView.width - recyclerView.paddingLeft - recyclerView.paddingRight
                        val w = ((width - mar) * 2 / 5 + mar).toInt()
                        loadPageThumbnail(creator, (this as PullOutHistory).run { project.pages[currentPage - 1] }, this, w)
                    }
                )
            }
            // The age text is set at once, while the thumbnail waits for layout.
            age.text = item.getTimeAgoText()
        }
    }
}

/**
 * The project's kind as its version status files are keyed (UrlFormats.statuses): "video" for a
 * project that plays as a video (animated pages), "design" otherwise.
 */
private val Project.type: String
    get() = if (isVideoProject) "video" else "design"
