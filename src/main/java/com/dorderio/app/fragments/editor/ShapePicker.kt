/*
 * Supplies vector shapes to the element picker, grouped in fixed categories. Each category's path
 * list is loaded either from a bundled JSON asset or, in delegate mode, from the host through
 * posted events. parseElements turns every path into an EditorElement with a padded preview SVG.
 * applyShapes feeds the results into the list and Cache.paletteCache. With a category chosen, one
 * category is shown. With none chosen, categories are paged one per page and each page is cached
 * under its own category key. lastCategory guards against replies that arrive after the category
 * has changed.
 */
package com.dorderio.app.fragments.editor

import android.os.Bundle
import com.dorderio.core.util.Logger2
import app.search.FragmentUtils
import app.util.ThemeUtils
import com.dorderio.app.Screen
import com.dorderio.app.model.Cache
import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.ElementType
import com.dorderio.app.model.Event
import com.dorderio.app.model.Size
import com.dorderio.app.model.StockMedia
import com.dorderio.app.model.pagination
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.utilities.isLoggedIn
import com.dorderio.app.utilities.showMessage
import com.dorderio.app.utilities.test.elementPicker
import com.dorderio.certificates.R
import com.dorderio.core.util.toDisplayName
import org.json.JSONArray
import org.json.JSONObject

class ShapePicker : ElementPicker() {
    companion object {
        val SHAPE_CATEGORIES = arrayListOf("basic", "animal", "arrow", "dialog_balloon", "electronics", "flowchart", "game", "math", "misc", "music", "object", "symbol", "web")
    }

    /**
     * Paging applies only in the all-categories view.
     */
    override val isPaginationEnabled: Boolean
        get() = isPaginationActive() && category.isEmpty()

    override val screen = Screen.SHAPE_PICKER

    override val categoryDescription: String = elementPicker.dropDown.shapeCategory.key

    /**
     * Set from "argDelegateShapeRequests" in onCreate; when true, categories and shapes come from
     * the host through events.
     */
    var delegateRequests = false

    /**
     * Category at request time; replies are dropped once category differs from it.
     */
    var lastCategory = ""
    /**
     * Index into SHAPE_CATEGORIES for the current request; -1 before any load.
     */
    var categoryIndex = -1

    override fun loadElements() {
        if (!delegateRequests)
            // Labels use the string resource "shapes_<name>" when it exists; otherwise the raw
            // name is converted with toDisplayName.
            setCategories(SHAPE_CATEGORIES.mapTo(ArrayList()) { name ->
                ThemeUtils.getResourceId("shapes_$name", "string").let { id ->
                    if (id != 0) ThemeUtils.getString(id) else name.toDisplayName()
                }
            })
        else
            Event("cmdRequestShapeCategories").post()
    }

    override fun parseElements(
        response: JSONArray,
        context: JSONObject?,
        isRefresh: Boolean
    ): ArrayList<StockMedia> =
        (0 until response.length()).map { response.getJSONObject(it) }.mapIndexedTo(ArrayList()) { index, obj ->
            val size = if (obj.has("size"))
                // Size comes from the shape itself, else from the response context, else defaults
                // to 300.
                obj.getDouble("size").toFloat()
            else if (context != null && context.has("size"))
                context.getDouble("size").toFloat()
            else
                300f
            // With size 300 this gives padding 15.0, viewBox "0 0 330.0 330.0" and stroke width
            // 3.0, so the stroke stays inside the box.
            val padding = (size / 20f)
            val svgViewBox = "0 0 ${2f * padding + size} ${2f * padding + size}"
            val strokeWidth = size / 100f
            val svgPath = obj.getString("path")
            val svgElement = "<path transform='translate($padding, $padding)' fill='#F0EEFC' stroke='#6659E3' stroke-width='$strokeWidth' stroke-dasharray='none' d='$svgPath'></path>"
            val svgToRender = "<svg xmlns='http://www.w3.org/2000/svg' width='100' height='100' viewBox='$svgViewBox'>$svgElement</svg>"

            Logger2.debug("svg2: " + svgToRender)

            // The id is the index within this response, so ids repeat across categories and pages.
            EditorElement(
                index.toString(),
                ElementType.shape
            ).apply {
                this.svgString = svgToRender
                this.svgPath = svgPath
                this.fillColor = "#F0EEFC"
                this.strokeColor = "#6659E3"
                this.strokeWidth = strokeWidth
                this.size = Size(size, size)
            }
        }

    override fun loadData(savedInstanceState: Bundle?) {
        super.loadData(savedInstanceState)
        elementPicker.shapeList.set(recyclerView)
    }

    fun applyShapes(photos: List<StockMedia>, fromCache: Boolean) {
        // Cached pages of a chosen category are appended without touching the cache.
        if (fromCache && category.isNotEmpty()) {
            addItems(photos)
        } else if (photos.isEmpty() && category.isNotEmpty()) {
            // An empty reply for a chosen category clears the list.
            setItems(emptyList())
        } else if (photos.isNotEmpty() && category.isNotEmpty()) {
            // A fresh reply for a chosen category replaces that screen's cache entry and is
            // appended.
            Cache.paletteCache[screenName2] = photos.toMutableList()

            setCacheTimestamp()

            addItems(photos)
        } else if (photos.isNotEmpty()) {
            if (!fromCache) {
                if (categoryIndex == 0)
                    // The first fresh page of the paged view discards every per-category cache
                    // entry before refilling it.
                    categories.forEach { cat -> Cache.paletteCache.remove("${screen.name}_$cat") }

                // categories[categoryIndex + 1] matches SHAPE_CATEGORIES[categoryIndex], the same
                // offset onPageLoadRequested subtracts.
                categories.getOrNull(categoryIndex + 1)?.let { nextCategory ->
                    val nextCategoryScreenName = "${screen.name}_$nextCategory"

                    Cache.paletteCache[nextCategoryScreenName] = photos.toMutableList()

                    setCacheTimestamp(nextCategoryScreenName)
                }
            }

            pagination.lastPage = categoryIndex
            // With 14 categories lastIndex is 13, so more pages follow until categoryIndex reaches
            // 12.
            pagination.morePages = categoryIndex < categories.lastIndex - 1

            // The first page replaces the combined cache; later pages append to both the cache and
            // the list.
            if (categoryIndex == 0) {
                Cache.paletteCache[screenName2] = photos.toMutableList()

                setCacheTimestamp()

                addItems(photos)
            } else {
                Cache.paletteCache[screenName2]?.addAll(photos)
                addAll(photos)
            }
        }

        notifyItemChanged(items.size)
    }

    override fun onPageLoadRequested(isRefresh: Boolean) {
        super.onPageLoadRequested(isRefresh)

        lastCategory = category
        // Subtracting one maps the selected category onto SHAPE_CATEGORIES; no match gives -2.
        categoryIndex = categories.indexOf(category) - 1

        // No usable category switches to the paged view: a refresh restarts at 0, otherwise it
        // continues after the last page.
        if (categoryIndex < 0) {
            category = ""
            lastCategory = category
            categoryIndex = if (isRefresh)
                0
            else
                pagination.lastPage + 1
        }

        // A non-refresh page whose category is already cached is served without a request.
        if (!isRefresh && category.isEmpty() && categories.isNotEmpty()) {
            val cached = Cache.paletteCache["${screen.name}_${categories.getOrNull(categoryIndex + 1)}"]
            if (!cached.isNullOrEmpty()) {
                applyShapes(cached, fromCache = true)
                return
            }
        }

        if (delegateRequests) {
            // The host answers with "cmdProcessShapes", which onEventMainThread handles.
            Event("cmdRequestShapes", categoryIndex).post()
        } else {
            FirestarterK<JSONObject>(
                activity,
                "assets/js/editor/modules/shapelib/${SHAPE_CATEGORIES[categoryIndex]}.json",
                completion = {
                    if (lastCategory == category && FragmentUtils.isActive(this)) {
                        if (it.result?.has("data") == true) {
                            applyShapes(parseElements(it.result.getJSONArray("data"), it.result, false).toMutableList(), fromCache = false)
                        } else {
                            if (isUserVisible)
                                showSnackbarRes(R.string.we_could_not_process_your_request_at_this_time)

                            setItems(emptyList())
                        }
                    }
                }
            )
        }
    }

    /**
     * Signed-out users see a sign-in prompt instead of the usual empty text.
     */
    override val emptyTextResId: Int
        get() = if (isLoggedIn())
            super.emptyTextResId
        else
            R.string.sign_in_to_gain_completely_free_access_to_hundreds_of_customizable_shapes

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        delegateRequests = arguments?.getBoolean("argDelegateShapeRequests") == true
    }

    override fun onEventMainThread(event: Event) {
        super.onEventMainThread(event)
        when (event.key) {
            "cmdProcessShapes" -> if (lastCategory == category)
                // Delegated shapes carry no context, so size comes from each shape or the 300
                // default.
                applyShapes(parseElements(event.data as JSONArray, null, false).toMutableList(), fromCache = false)
            "cmdGotShapeCategories" -> setCategories(event.data as MutableList<String>)
        }
    }
}
