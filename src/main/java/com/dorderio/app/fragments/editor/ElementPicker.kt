/*
 * Shows a paginated grid of StockMedia elements, with an optional header row that holds a category
 * spinner and a search field. Subclasses supply loadElements and parseElements; fetchElements
 * builds a paged request, and its default callback parses the JSON "data" array, updates the
 * pagination counters and stores the results in Cache.paletteCache under a key built from
 * screenName2. That key combines the base name with the category or the search query, so changing
 * either filter changes the key, triggers refresh and gives each filter its own cache entry.
 * Results are added to the list only while the key still matches the current one.
 * ElementViewHolder picks a thumbnail URL and lock label for each element, with fallbacks for
 * colour, transparent and SVG-shape entries. Tapping an element logs analytics, goes back and
 * posts "cmdElementSelected".
 */
package com.dorderio.app.fragments.editor

import app.billing2.AnalyticsLogger
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import com.dorderio.app.fragments.create.SearchOptions
import com.dorderio.app.model.Cache
import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.ElementType
import com.dorderio.app.model.Event
import com.dorderio.app.model.Media
import com.dorderio.app.model.Size
import com.dorderio.app.model.StockMedia
import com.dorderio.app.model.getPaginationData
import com.dorderio.app.model.pagination
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.utilities.changeVersion
import com.dorderio.app.utilities.fitSize
import com.dorderio.app.utilities.fitThumbSize
import com.dorderio.app.utilities.hasPaidAccess
import com.dorderio.app.utilities.loadPictureSafely
import com.dorderio.app.utilities.pingForLinkThatIsGenerating
import com.dorderio.app.utilities.placeholderDrawable
import com.dorderio.app.utilities.test.elementPicker
import com.dorderio.core.util.toast
import com.dorderio.app.utilities.usagePrefs
import com.dorderio.certificates.R
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.core.util.upperCaseFirst
import com.dorderio.core.util.doAsync
import com.dorderio.core.util.fitToRecycler
import com.dorderio.core.util.trimmedText
import com.dorderio.core.util.placeholderOrBrokenImage
import com.dorderio.core.util.resizeToFloatSize
import com.dorderio.core.util.setContrastColor
import com.dorderio.core.util.clearFocusOnImeAction
import com.dorderio.core.util.toLowerUs
import com.pixplicity.sharp.Sharp
import com.pixplicity.sharp.SharpDrawable
import app.util.ThemeUtils
import app.util.putString
import app.editor.PaginatedScrollLockFragment
import app.editor.TextBannerPicker
import com.dorderio.core.util.Logger2
import java.net.URLEncoder
import kotlin.math.min
import org.jetbrains.anko.uiThread
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import app.resource.StringIds as Strings
import app.search.AppUtils
import ui.TooltipLongClickListener
import util.isUsable

abstract class ElementPicker : PaginatedScrollLockFragment<StockMedia>() {

    companion object {
        /**
         * Requests one page from endpoint. The offset is 0 on refresh, otherwise the item count
         * already stored for dataKey. For example, endpoint "e", offset 30, pageSize 30 and
         * category "A B" give "e?from=30&limit=30&where[category]=A+B", followed by
         * additionalParams. The completion compares the category captured at request time with the
         * current one, so the callback never sees a response for a category the user has already
         * left.
         */
        @JvmStatic
        fun fetchElements(
            f: ElementPicker,
            refresh: Boolean,
            endpoint: String,
            additionalParams: String = "",
            dataKey: String = f.screenName2,
            callback: (JSONObject?) -> Unit = { json ->
                with(f) {
                    // The callback does nothing at all once the fragment is no longer usable,
                    // including not calling onRefreshFinished.
                    if (isUsable()) {
                        if (json?.has("data") == true) {
                            val rawElementList = json.getJSONArray("data")

                            // A refresh restarts the count at this page's size. A full page means
                            // more may follow: with pageSize 30, 30 items keep paging on and 29
                            // stop it.
                            if (refresh)
                                pagination.itemCount = 0
                            pagination.itemCount += rawElementList.length()
                            pagination.morePages = rawElementList.length() >= pageSize

                            if (rawElementList.length() > 0) {
                                parseElements(rawElementList, json, false).let { editorElement ->
                                    Logger2.v("editorElement.size: ${editorElement.size}")

                                    if (refresh) {
                                        // A refresh replaces the cache entry with a mutable copy,
                                        // so that later pages can append to it with addAll.
                                        Cache.paletteCache[dataKey] = editorElement.toMutableList()

                                        setCacheTimestamp(dataKey)

                                        // dataKey is evaluated when fetchElements is called, so if
                                        // screenName2 changed since then the page is cached under
                                        // the old key but not shown.
                                        if (dataKey == screenName2) // Don't show results for some other category
                                            addItems(editorElement)
                                    } else {
                                        // A later page needs the entry created by the refresh. If
                                        // that entry is missing, the page is reported and is not
                                        // cached.
                                        Cache.paletteCache[dataKey]?.addAll(editorElement) ?: run {
                                            Logger2.report(Exception("Broken pagination for key $dataKey, now is $screenName2"))
                                        }

                                        if (dataKey == screenName2)
                                            addAll(editorElement)
                                    }
                                }
                            } else {
                                // An empty data array ends pagination without touching the list or
                                // the cache.
                                pagination.morePages = false
                            }
                        } else {
                            // A response without "data" counts as a failure. The toast appears
                            // only while the picker is visible, but paging stops either way.
                            if (isUserVisible)
                                toast(R.string.we_could_not_process_your_request_at_this_time)

                            pagination.morePages = false
                        }

                        onRefreshFinished()
                    }
                }
            }
        ) {
            val from = if (refresh) 0 else getPaginationData(dataKey).itemCount
            val category = f.category
            FirestarterK<Any?>(
                f.activity,
                "$endpoint?from=$from&limit=${f.pageSize}" +
                    (if (category.isNotEmpty()) "&where[category]=${URLEncoder.encode(category, "utf-8")}" else "") + additionalParams,
                completion = {
                    if (category == f.category) // Don't show results for some other category
                        callback(it.result as? JSONObject)
                }
            )
        }
    }

    /**
     * Returns the cached entry for the current filter key, or an empty list when that filter has
     * not been loaded yet.
     */
    override val cache: List<StockMedia> get() {
        return Cache.paletteCache[screenName2] ?: listOf()
    }

    @Throws(JSONException::class)
    abstract fun parseElements(rawElementList: JSONArray, root: JSONObject?, saveLocal: Boolean): List<StockMedia>

    /** A row's size (WRAP_CONTENT but the category row's); not a span of the grid, where each element takes one. */
    fun getSpanSizeForItem(position: Int): Int =
        if ((usesCategories || this.hasCategorySpinner) && position == itemOffset - 1) 1 else -2

    /**
     * Chooses the empty-state text by connectivity: "no results" when online, and a connection
     * hint when offline.
     */
    override val emptyTextResId: Int get() {
        return if (AppUtils.isOnline(activity))
            Strings.no_results
        else
            R.string.please_check_your_connection
    }

    /**
     * Backing list for categories. When it is filled, index 0 is always the "filter by category"
     * entry, which maps to no category.
     */
    private val categoryList = ArrayList<String>()

    /**
     * The categories for this picker, headed by the "filter by category" entry.
     */
    val categories: ArrayList<String>
        get() {
            // Filled lazily from Cache.brandKit. If there is no entry, the list stays empty, and
            // isPageLoading and onPageLoadRequested read that as "categories not loaded yet".
            if (categoryList.isEmpty()) {
                Cache.brandKit[super.screenName2]?.let { remoteCategories ->
                    categoryList.add(ThemeUtils.getString(R.string.filter_by_category))
                    categoryList.addAll(remoteCategories)
                }
            }

            return categoryList
        }

    /**
     * Stores the raw values, without the header entry, in brandKit so that the getter can rebuild
     * the list. The header row is adapter position 0, hence notifyItemChanged(0).
     */
    fun setCategories(value: List<String>) {
        categoryList.clear()
        categoryList.add(ThemeUtils.getString(R.string.filter_by_category))
        categoryList.addAll(value)

        Cache.brandKit[super.screenName2] = value.toMutableList()

        if (isUsable()) notifyItemChanged(0)
    }

    /**
     * Calls loadElements only for the initial request when categories are still empty; every other
     * request is ignored here.
     */
    override fun onPageLoadRequested(initial: Boolean) {
        if (initial && usesCategories && categories.isEmpty())
            loadElements()
    }

    final override fun isPhotoPicker() = true

    /**
     * When categories are used, the header row takes position 0 and shifts every element down by
     * one.
     */
    final override val itemOffset: Int
        get() = if (usesCategories) 1 else 0

    final override val hasRefreshButton: Boolean
        get() = true

    /**
     * Every picker except TextBannerPicker shows the category row.
     */
    open val usesCategories: Boolean get() = this !is TextBannerPicker

    /** The test key of the category spinner; it is the spinner's content description. */
    open val categoryKey: String?
        get() = null

    /**
     * Falls back to categoryKey, so the spinner's content description defaults to its test key.
     */
    open val categoryDescription: String?
        get() = categoryKey
    open val searchHint: String?
        get() = null

    /**
     * The selected category.
     */
    var category = ""

    /**
     * Last search query.
     */
    var searchQuery = ""

    /**
     * Special view holder for the category spinner.
     */
    inner class CategorySpinnerAndSearchViewHolder(itemView: View) : ItemRecyclerHolder(itemView) {
        /**
         * The adapter wraps the same categoryList instance, so setCategories changes reach it once
         * notifyDataSetChanged runs in onPositionChanged.
         */
        val adapter = ArrayAdapter(itemView.context, R.layout.item_spinner, categories)
        val searchField = itemView.findViewById<View?>(R.id.etSearch) as? EditText

        init {
            adapter.setDropDownViewResource(R.layout.item_spinner_dropdown)
            val spinner: Spinner = itemView.findViewById(R.id.sCategories)
            spinner.adapter = adapter
            spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    val selectedCategory = spinner.selectedItem
                    if (selectedCategory != null) {
                        // Position 0 is the "filter by category" entry, which means no category.
                        val newSelectedCategory = if (position > 0) spinner.selectedItem.toString() else ""
                        // Refreshes only on a real change, so selecting the category that is
                        // already current, for example when the spinner fires for its current
                        // item, does not reload.
                        if (newSelectedCategory != category) {
                            category = newSelectedCategory

                            // screenName2 prefers the search key over the category, so a real
                            // category choice clears the query; otherwise the category would have
                            // no effect.
                            if (position > 0) {
                                searchQuery = ""
                                searchField?.setText(null)
                            }

                            refresh()
                        }
                    }
                }

                override fun onNothingSelected(adapterView: AdapterView<*>?) {}
            }

            val bCancel = itemView.findViewById<View?>(R.id.bCancel)
            elementPicker.button.clearSearchStickers.set(bCancel)
            bCancel?.setOnLongClickListener(TooltipLongClickListener(android.R.string.cancel, bCancel))

            // Clears only the query. The selected category stays and the list reloads under its
            // key.
            bCancel?.setOnClickListener {
                searchQuery = ""
                searchField?.setText(null)
                refresh()
            }

            // The parent screen's search control (etSearchTablet on tablets, bSearch otherwise) is
            // hidden while this field has focus.
            searchField?.onFocusChangeListener = View.OnFocusChangeListener { _, focused ->
                parentScreen?.let {
                    // Hide the parent's search field while this one has focus
                    it.view?.findViewById<View>(if (it.isTablet) R.id.etSearchTablet else R.id.bSearch)?.visibility =
                        if (focused) View.GONE else View.VISIBLE
                }
            }

            // Saves the trimmed query to usage prefs under a key made from both screen names.
            searchField?.clearFocusOnImeAction {
                searchQuery = searchField.trimmedText()

                usagePrefs().putString(
                    "prefsKeyLastSearchFor_${screen!!.name}_${parentScreen?.screen?.name}",
                    searchQuery
                )

                // When a category is selected, resetting the spinner to 0 makes onItemSelected
                // clear the category and refresh; calling refresh here as well would reload twice.
                if (spinner.selectedItemPosition > 0)
                    spinner.setSelection(0)
                else
                    refresh()
            }

            // The settings button appears only if this picker implements SearchOptions. The view
            // is changed only when its visibility differs, so listeners and margins are set once
            // per state.
            itemView.findViewById<View?>(R.id.bSearchSettings)?.let { bSearchSettings ->
                val searchSettingsVisibility = if (this@ElementPicker is SearchOptions) View.VISIBLE else View.GONE
                if (searchSettingsVisibility != bSearchSettings.visibility) {
                    when (searchSettingsVisibility) {
                        View.VISIBLE -> {
                            elementPicker.button.searchSettings.set(bSearchSettings)

                            (searchField?.layoutParams as? ViewGroup.MarginLayoutParams)?.marginEnd = 0

                            bSearchSettings.setOnClickListener {
                                (this@ElementPicker as SearchOptions).showSearchOptions()
                            }
                        }
                        else -> {
                            bSearchSettings.contentDescription = null

                            (searchField?.layoutParams as? ViewGroup.MarginLayoutParams)?.let {
                                it.marginEnd = it.marginStart
                            }

                            bSearchSettings.setOnClickListener(null)
                        }
                    }

                    bSearchSettings.visibility = searchSettingsVisibility
                }
            }

            spinner.contentDescription = categoryDescription
            searchField?.contentDescription = searchHint
        }

        /**
         * Restores the query text and refreshes the spinner list each time the header row is bound
         * again.
         */
        override fun onPositionChanged(position: Int) {
            searchField?.setText(searchQuery)
            adapter.notifyDataSetChanged()
        }
    }

    /** The header row (itemOffset) is the category row, view type 1. */
    override fun getHeaderViewType(position: Int): Int = 1

    /**
     * View types: 1 is the header row (with or without a search field), 2 a locked element, 3 an
     * element with an asset, and any other value the plain element layout; -2 and -1 go to the
     * superclass.
     */
    override fun getLayoutRes(viewType: Int): Int {
        return when (viewType) {
            -2, -1 -> super.getLayoutRes(viewType)
            1 -> {
                if (hasCategorySpinner)
                    R.layout.item_category_spinner_and_search
                else
                    R.layout.item_category_spinner
            }
            2 -> R.layout.item_element_locked
            3 -> R.layout.item_element_unlocked
            else -> R.layout.item_element
        }
    }

    /**
     * Every type other than -2, -1 and 1 gets an ElementViewHolder.
     */
    override fun createViewHolder(viewType: Int, v: View): RecyclerViewHolder<StockMedia> {
        return when (viewType) {
            -2, -1 -> super.createViewHolder(viewType, v)
            1 -> CategorySpinnerAndSearchViewHolder(v)
            else -> ElementViewHolder(v)
        }
    }

    override fun onItemClick(position: Int, v: View) {
        onElementSelected(items[position], v, position)
    }

    /**
     * Logs the selection, leaves the picker and posts the element with a delay of 0.
     */
    open fun onElementSelected(item: StockMedia, v: View, position: Int) {
        trackElementSelected(item)
        goBack()
        Event("cmdElementSelected", item).post(0L)
    }

    /**
     * When the item has no provider, the provider is taken from the screen name: "stock_photos"
     * gives "stock". screen must be non-null here.
     */
    fun trackElementSelected(item: StockMedia) {
        val screenName = screen!!.name
        AnalyticsLogger.logEventWithFlags(
            "Selected element", mapOf(
                "provider" to (item.provider
                    ?: screenName.substringBeforeLast('_').toLowerUs()),
                "model" to (item.model ?: "none"),
                "collection" to (item.collection ?: "none")
            )
        )
    }

    /**
     * Paid takes precedence over asset: a paid element with an asset is type 2.
     */
    override fun getItemViewType(position: Int): Int {
        val element = items[position]

        val isLockedOrWatermarked = element.paid

        return when {
            isLockedOrWatermarked -> 2
            element.asset != null -> 3
            else -> 0
        }
    }

    /**
     * Example with base "stickers": query "cat" and hasCategorySpinner give "stickers_search_cat";
     * otherwise category "Animals" gives "stickers_Animals". The search key is used only when
     * hasCategorySpinner is true.
     */
    override val screenName2: String
        get() = if (hasCategorySpinner && searchQuery.isNotEmpty()) {
            super.screenName2 + "_search_" + searchQuery
        } else if (category.isNotEmpty()) {
            super.screenName2 + "_" + category
        } else {
            super.screenName2
        }

    final override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("search_query", searchQuery)
    }

    /**
     * A null bundle, or a bundle without the key, keeps the current query.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        searchQuery = savedInstanceState?.getString("search_query", searchQuery) ?: searchQuery
    }

    final override val spanCount: Int
        get() = defaultColumns

    /**
     * This size is used both as the request limit and as the "full page" threshold in
     * fetchElements.
     */
    override val pageSize: Int
        get() = if (isTablet) 50 else 30

    /**
     * Whether the category row also has a search field.
     */
    open val hasCategorySpinner: Boolean
        get() = false

    /**
     * Adds 4dp of padding around the grid and enlarges the recycled pools for the locked and
     * unlocked element types (2 and 3) to 20 views each.
     */
    override fun loadData2(savedInstanceState: Bundle?) {
        super.loadData2(savedInstanceState)

        val dp4 = ThemeUtils.dpToPxInt(4)
        recyclerView.apply {
            setPadding(dp4, dp4, dp4, dp4)
        }

        setRecycledViewPoolSize(2, 20)
        setRecycledViewPoolSize(3, 20)
    }

    abstract fun loadElements()

    /**
     * Cache of views looked up by resource ID.
     */
    private val viewCache = hashMapOf<Int, View>()

    /**
     * A miss while view is null returns null without caching anything. onDestroyView clears the
     * cache so that views from an old hierarchy are not returned.
     */
    override fun findViewCached(id: Int): View? {
        var cached = viewCache[id]
        if (cached == null) {
            cached = view?.findViewById(id) ?: return null
            viewCache[id] = cached
        }
        return cached
    }

    override fun clearCache() {
        viewCache.clear()
    }

    /**
     * Reads as (usesCategories && categories empty && pagination active) || super.isPageLoading,
     * so missing categories keep the list in the loading state.
     */
    override val isPageLoading: Boolean get() =
        usesCategories && categories.isEmpty() && isPaginationActive() || super.isPageLoading

    override fun onDestroyView() {
        super.onDestroyView()

        clearCache()
    }

    inner class ElementViewHolder(v: View) : BaseRecyclerHolder(v, 0) {
        val lockedLabel = v.findViewById<View>(R.id.tvLocked) as? TextView
        val image = v.findViewById<ImageView>(R.id.ivImage)
        val label = v.findViewById<TextView>(R.id.tvLabel)

        override fun bind(position: Int, item: StockMedia) {
            // The transition name is unique per filter key and position.
            image.transitionName = "${screenName2}_$position"

            image.tag = item

            // Label precedence: price first, then "unlocked" for included non-pro items, then
            // "paid" or the capitalised model for business upsells, and "pro plus" otherwise.
            if (item.priceCode != null) {
                lockedLabel?.text = item.formattedPrice
            } else if (item.model != "pro" && item.includedInSubscription) {
                lockedLabel?.setText(R.string.unlocked)
            } else {
                if (item.businessUpsell) {
                    if (hasPaidAccess())
                        lockedLabel?.setText(R.string.paid)
                    else
                        lockedLabel?.text = item.model!!.upperCaseFirst()
                } else {
                    lockedLabel?.setText(R.string.pro_plus)
                }
            }

            image.setLayerType(View.LAYER_TYPE_HARDWARE, null)
            Logger2.setImageColorFilter(0, image)

            val editorElement = item as? EditorElement

            label.visibility = View.INVISIBLE

            // On screens whose smaller side is over 720px (for example 1080x1920), a "/thumb/" URL
            // that is not "/original/" is switched to the "/mobile/" version. When the asset or
            // its thumbUrl is null, item.thumbUrl is used.
            val imageUrl = item.asset?.thumbUrl?.let {
                if (!it.contains("/original/") && it.contains("/thumb/")) {
                    val point = screenSize
                    if (min(point.x, point.y) > 720)
                        changeVersion(it, "/mobile/")
                    else
                        it
                } else {
                    it
                }
            } ?: item.thumbUrl

            // Without an image, the height wraps its content, since no thumb size will be applied.
            if (imageUrl.isNullOrBlank())
                image.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT

            if (!imageUrl.isNullOrBlank()) {
                // Loading is deferred until the holder is laid out, so that sizing can use the
                // measured views.
                onLaidOut(position) {
                    loadImage(this, imageUrl, item, position, true)
                }
            } else if (editorElement?.id == "id_color") {
                label.text = ThemeUtils.getString(R.string.pick_a_color)
                label.visibility = View.VISIBLE

                image.setImageDrawable(null)
                Logger2.setBackgroundDrawableRes(image, R.drawable.background_thumb_pick_color)
            } else if (editorElement?.id == "id_transparent") {
                label.text = ThemeUtils.getString(R.string.transparent)
                label.visibility = View.VISIBLE

                image.setImageDrawable(null)
                Logger2.setBackgroundDrawableRes(image, R.drawable.background_thumb_transparent)
            } else if (editorElement?.type == ElementType.shape) {
                // The SVG is parsed off the main thread. The drawable is applied only if the
                // fragment is still usable and the holder is still at this position, because a
                // recycled holder would otherwise show another row's shape.
                doAsync {
                    val shape = loadPictureSafely(Sharp.loadString(editorElement.svgString))

                    uiThread {
                        if (it.recycler?.fragment?.isUsable() == true && position == it.recyclerPosition) {
                            it.recycler?.run { it.image.setImageDrawable(null) }
                            SharpDrawable.prepareView(it.image)
                            it.image.setImageDrawable(shape?.drawable)
                        }
                    }
                }
            } else {
                // Any other element without a URL gets a grey background, and the missing URL is
                // reported.
                Logger2.setBackgroundColorRes(R.color.gray8, image)
                Logger2.report(Exception("Missing url for element id: ${editorElement?.id}"))
            }
        }

        /**
         * Sizes the request from the best thumb version, fitted with a 4dp margin. The height is
         * set before loading so the grid reserves space; without a version, it uses thumbSize when
         * both dimensions are non-negative, and otherwise fits to the recycler with an 8dp margin.
         */
        private fun loadImage(
            holder: ElementViewHolder,
            url: String,
            item: StockMedia,
            position: Int,
            pingOnFailure: Boolean
        ) {
            val fragment = this@ElementPicker

            holder.loadImage(url, holder.image, holder, { requestCreator ->
                val bestThumbVersion = item.getBestThumbVersion(fragment.isTablet, true)
                val size = bestThumbVersion?.let {
                    fitSize(it.size, null, 0f, ThemeUtils.dpToPxInt(4), 0)
                }

                holder.image.layoutParams.height = size?.height?.toInt() ?: ViewGroup.LayoutParams.WRAP_CONTENT

                if (size != null) {
                    requestCreator
                        .resizeToFloatSize(size.width, size.height)
                        .centerCrop(Gravity.TOP or Gravity.START)
                        .placeholderOrBrokenImage(placeholderDrawable(holder.itemView.context, size, null), true)
                } else {
                    val thumbSize = item.thumbSize
                    if (thumbSize != null && thumbSize.width >= 0 && thumbSize.height >= 0)
                        requestCreator.fitThumbSize(thumbSize, this, ThemeUtils.dpToPxInt(8), 0, false)
                    else
                        requestCreator.fitToRecycler(this, ThemeUtils.dpToPxInt(8), 0)
                }
            }) { ok ->
                if (ok && position == recyclerPosition) {
                    image.setContrastColor()

                    if (item.thumbSize == null)
                        (item as? EditorElement)?.size = Size(
                            image.drawable.intrinsicWidth,
                            image.drawable.intrinsicHeight
                        )
                } else if (!ok && position == recyclerPosition) {
                    // A just-created Media whose link may still be generating is pinged while the
                    // holder stays bound. Then both justCreated flags are cleared and the load is
                    // retried once with pingOnFailure false, so there is no second round of
                    // pinging.
                    if (pingOnFailure && item is Media && item.justCreated) {
                        pingForLinkThatIsGenerating(url, this, {
                            recycler?.fragment?.isUsable() == true && position == recyclerPosition
                        }) { loaded ->
                            item.justCreated = false
                            item.asset?.justCreated = false

                            if (position == recyclerPosition && loaded)
                                this@ElementViewHolder.loadImage(this@ElementViewHolder, url, item, position, false)
                        }
                    } else {
                        // Any other failure clears the tag.
                        image.tag = null
                    }
                }
            }
        }
    }
}
