/*
 * Fetches grid arrangements from the server in ranges of photo counts, saves each one as an SVG
 * file and shows them in WebView cells. onPageLoadRequested first makes sure a placeholder image
 * has been copied from assets into the svgCache folder, then re-enters itself to post the fetch.
 * Parsing and file writing run off the main thread. Results go to Cache.generatedTemplatesCache
 * under the screen's cache key and then to setItems or addItems. GridViewHolder loads a grid's SVG
 * file into its WebView, getPreviewUri renders that WebView to a PNG, and viewCache memoizes view
 * lookups until onDestroyView.
 */
package com.dorderio.app.fragments

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import com.dorderio.app.Dorderio
import com.dorderio.app.Screen
import com.dorderio.app.model.Cache
import com.dorderio.app.model.getPagination
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.utilities.forEachElement
import com.dorderio.app.utilities.isNotLoggedIn
import com.dorderio.core.util.toast
import com.dorderio.certificates.R
import com.dorderio.core.base.runDelayed
import com.dorderio.core.util.doAsyncDefault
import app.util.ThemeUtils
import okhttp3.FormBody
import com.dorderio.core.util.L
import app.model.GridArrangement
import app.model.Sized as ListItem
import org.jetbrains.anko.uiThread
import org.json.JSONObject
import util.canUpdateUi
import util.setupWebView
import util.uri
import java.io.File

class GridTemplates : Templates() {
    companion object {
        private const val LAYOUT_PLACEHOLDER = "imageplaceholder_no_text.png"
    }

    override val screen = Screen.GRID_TEMPLATES

    override val templatesScreen: Screen
        get() = screen

    /**
     * Blank format mode applies to every flow except the two change-template flows.
     */
    override fun isBlankFormatMode() =
        flow != PickTemplateFlow.CHANGE_TEMPLATE && flow != PickTemplateFlow.EDITOR_CHANGE_TEMPLATE

    override val screenName2
        get() = "${super.screenName2}_grids"

    override fun isAddPageMode(): Boolean = false

    override val needsRefresh: Boolean get() = false

    /**
     * Paging continues while the highest photo count fetched so far is below
     * Dorderio.activitiesAboutToClose.
     */
    override fun hasMorePages() =
        getPagination().lastPage < Dorderio.activitiesAboutToClose

    /**
     * Returns null for items that are not a GridArrangement; findFormat()!! throws if the item has
     * no format.
     */
    override fun getPreviewUri(v: View, position: Int, item: ListItem): Uri? =
        (item as? GridArrangement)?.run {
            val wvPreview = v.findViewById<WebView>(R.id.wvTemplate)
            // The bitmap matches the WebView's current size and is filled white first, so
            // transparent areas come out white in the PNG.
            val b = Bitmap.createBitmap(wvPreview.width, wvPreview.height, Bitmap.Config.ARGB_8888)
            val c = Canvas(b)
            c.drawColor(Color.WHITE)
            wvPreview.draw(c)
            val gridPreview = gridFile(item.findFormat()!!, true)
            gridPreview.outputStream().use {
                b.compress(Bitmap.CompressFormat.PNG, 100, it)
                // The bitmap is recycled inside the use block, after compress has written it and
                // before the stream closes.
                b.recycle()
            }
            gridPreview.uri
        }

    override fun onCreateView(savedInstanceState: Bundle?) {
        super.onCreateView(savedInstanceState)
        // View type 3 is the grid type used by createViewHolder, getItemViewType and getLayoutRes.
        setRecycledViewPoolSize(3, 20)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Drops views cached by findViewCached, since they belong to the view hierarchy being
        // destroyed.
        clearCache()
    }

    override fun onPageLoadRequested(refresh: Boolean) {
        val svgCacheFolder = File(ThemeUtils.tempDir, "svgCache").apply { mkdirs() }
        if (File(svgCacheFolder, LAYOUT_PLACEHOLDER).exists()) {
            // We're good to proceed
        } else {
            doAsyncDefault {
                synchronized(File(File(ThemeUtils.tempDir, "svgCache").apply { mkdirs() }, LAYOUT_PLACEHOLDER)) {
                    // The existence check is repeated here because the file may have been written
                    // after the check on the calling thread.
                    if (!File(File(ThemeUtils.tempDir, "svgCache").apply { mkdirs() }, LAYOUT_PLACEHOLDER).exists()) {
                        weakRef.get()?.activity?.assets?.open(LAYOUT_PLACEHOLDER)?.use { input ->
                            File(File(ThemeUtils.tempDir, "svgCache").apply { mkdirs() }, LAYOUT_PLACEHOLDER).outputStream().use {
                                input.copyTo(it)
                            }
                        }
                    }

                    uiThread {
                        // Re-enters this method, which now finds the placeholder and goes on to
                        // the fetch.
                        it.onPageLoadRequested(refresh)
                    }
                }
            }

            return
        }

        val dataKey = getCacheKey()

        val paginationData = getPagination()
        // lastPage holds the highest photo count fetched. A refresh restarts at 1; otherwise with
        // lastPage 3 this gives p = 4 and to = 6, so counts 4 to 6 are requested.
        val p = if (refresh) 1 else paginationData.lastPage + 1
        val to = p + 3 - 1

        L.v("fetching grids for num of images: $p - $to")

        // The cell size is sent to the server and is also used below as the SVG viewBox.
        val rightCellSize = calculateCellSize(null, null)

        FirestarterK(
            activity,
            "grid/fetch",
            FormBody.Builder()
                .add("min_photos", p.toString())
                .add("max_photos", to.toString())
                .add("width", rightCellSize.width.toString())
                .add("height", rightCellSize.height.toString())
                .build(),
            anonymous = isNotLoggedIn,
            completion = {
                if (canUpdateUi) {
                    val result = it.result
                    if (result != null && (result as JSONObject).optString("STATUS") == "SUCCESS") {
                        // lastPage only advances on success, so a failed request retries the same
                        // range next time.
                        paginationData.lastPage = to

                        val jaGrids = (it.result as JSONObject).optJSONArray("MESSAGE")

                        if (jaGrids != null && jaGrids.length() > 0) {
                            doAsyncDefault {
                                // length() of the arrangement object counts its keys. The first
                                // grid's count seeds the running count used for numbering.
                                val max = jaGrids.getJSONObject(0).getJSONObject("arrangement").length()
                                var lastProcessedNumOfPhotos = max
                                var lastIndex = 1

                                val items = mutableListOf<ListItem>()
                                jaGrids.forEachElement<JSONObject> { joGrid ->
                                    val o = joGrid.getJSONObject("arrangement")
                                    val grid = GridArrangement(o)

                                    // Grids are numbered within each count, assuming results
                                    // arrive sorted by count. With counts 4,4,5,5,5,6 the orders
                                    // are 1,2,1,2,3,1. The else branch raises the running count by
                                    // exactly one.
                                    if (o.length() == lastProcessedNumOfPhotos) {
                                        grid.order = lastIndex++
                                    } else {
                                        lastProcessedNumOfPhotos++
                                        // New max index
                                        grid.order = 1
                                        lastIndex = 2
                                    }

                                    // Save the template layout
                                    grid.gridFile(format!!, false).apply {
                                        // Existing SVG files are reused, so a grid is written to
                                        // disk only the first time it is seen.
                                        if (!exists()) {
                                            var defs = joGrid.getString("defs")
                                            // Gives every placeholder rect a gainsboro fill so
                                            // empty photo slots show as grey.
                                            defs = defs.replace("<rect id", "<rect fill=\"gainsboro\" id")

                                            // Wraps the server's defs and svg fragment in a root
                                            // sized to the cell with 100% width and height, so it
                                            // scales to fill the WebView.
                                            val xml =
                                                """<svg viewBox="0 0 ${rightCellSize.width} ${rightCellSize.height}" width="100%" height="100%" xmlns="http://www.w3.org/2000/svg"
                        xmlns:xlink="http://www.w3.org/1999/xlink">
                        <defs id="layout_defs">$defs</defs>
                        <g class="main"><title>Main</title>${joGrid.getString("svg")}</g></svg>"""

                                            xml.byteInputStream().use { input ->
                                                outputStream().use {
                                                    input.copyTo(it)
                                                }
                                            }
                                        }
                                    }

                                    items += grid
                                }

                                if (refresh) {
                                    // A refresh replaces the cached list and stamps its time. A
                                    // later page appends to the cached list, or is not cached if
                                    // no list exists yet.
                                    Cache.generatedTemplatesCache[dataKey] = items
                                    setCacheTimestamp(dataKey)
                                } else {
                                    (Cache.generatedTemplatesCache[dataKey] as MutableList<ListItem>?)?.addAll(items)
                                }

                                uiThread { screen ->
                                    if (refresh)
                                        // Runs with the screen as receiver: a refresh replaces the
                                        // adapter contents and a later page appends.
                                        screen.setItems(items)
                                    else
                                        screen.addItems(items)
                                    screen.onRefreshFinished()
                                }
                            }
                        } else {
                            // On an empty result the adapter is refreshed only when the list is
                            // empty, so an empty state can show; the refresh indicator is always
                            // stopped.
                            if (isEmpty())
                                refreshAdapter()
                            toast(R.string.could_not_fetch_templates)
                            onRefreshFinished()
                        }
                    } else {
                        // A non-success status is handled the same way as an empty result.
                        if (isEmpty())
                            refreshAdapter()
                        toast(R.string.could_not_fetch_templates)
                        onRefreshFinished()
                    }
                }
            }
        )
    }

    //region View Holders

    override fun createViewHolder(viewType: Int, v: View) =
        when (viewType) {
            // Grid
            3 -> GridViewHolder(v)
            else -> super.createViewHolder(viewType, v)
        }

    inner class GridViewHolder(v: View) : BaseRecyclerHolder(v, 0) {
        val wvPreview = v.findViewById<WebView>(R.id.wvTemplate)

        init {
            v.findViewById<View>(R.id.flTemplate).apply {
                // Sizes the frame with setRightCellSize, the same sizing behind the cell size sent
                // to the server.
                setRightCellSize()
            }
            wvPreview.setupWebView(0)
        }

        override fun bind(position: Int, item: ListItem) {
            item as GridArrangement
            // The position is part of the transition name, so each cell's WebView has its own
            // name.
            wvPreview.transitionName = "${screenName}_$position"

            // Clearing first stops a recycled WebView from briefly showing the previous grid; the
            // real file is loaded in the runDelayed call that follows.
            wvPreview.loadUrl("about:blank")
            runDelayed(0L) {
                wvPreview.loadUrl(item.gridFile(item.findFormat()!!, false).uri.toString())
            }
        }
    }

    override fun getItemViewType(position: Int) =
        when (items[position]) {
            // Grids
            is GridArrangement -> 3
            else -> super.getItemViewType(position)
        }

    override fun getLayoutRes(viewType: Int) =
        when (viewType) {
            // Grids
            3 -> R.layout.item_grid_template
            else -> super.getLayoutRes(viewType)
        }

    //endregion

    //region Cache and Lifecycle

    private val viewCache = mutableMapOf<Int, View?>()

    /**
     * getOrPut also recomputes keys mapped to null, so an id that is not found is looked up again
     * on each call.
     */
    override fun findViewCached(id: Int): View? = viewCache.getOrPut(id) { view?.findViewById(id) }

    override fun clearCache() {
        viewCache.clear()
    }

    //endregion
}
