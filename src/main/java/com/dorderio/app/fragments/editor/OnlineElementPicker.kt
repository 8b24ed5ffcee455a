/*
 * Shows marketplace stickers and stock elements as a searchable, pageable list and turns a tap
 * into a selection event, a license dialog, a payment screen or a licensing request. onCreate
 * reads the fragment arguments and the last saved query before any loading happens.
 * onPageLoadRequested runs ensureConfig, which may fetch the search providers and fills the
 * provider set. It then either pages results through fetchFromMarketplace into Cache.paletteCache,
 * keyed by screenName2, or reloads from the cache. New search text arrives as "cmdNewSearchString"
 * events and is saved per search key. onElementSelected chooses the selection route from each
 * item's license fields.
 */
package com.dorderio.app.fragments.editor

import helpers.hexColor
import app.resources.EnvironmentConfig

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.billing2.Defaults
import com.dorderio.app.Dorderio
import com.dorderio.app.Screen
import com.dorderio.app.activity.MediaPickingFlow
import com.dorderio.app.activity.WebContainerActivity
import com.dorderio.app.activity.main.EditorActivity
import com.dorderio.app.activity.main.MediaLicensePaymentActivity
import com.dorderio.app.fragments.create.SearchOptions
import com.dorderio.app.fragments.library.BrandKitAssetType
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.Cache
import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.ElementType
import com.dorderio.app.model.Event
import com.dorderio.app.model.Media
import com.dorderio.app.model.Size
import com.dorderio.app.model.StockMedia
import com.dorderio.app.model.getPagination
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.utilities.errorMessage
import com.dorderio.app.utilities.go
import com.dorderio.app.utilities.isShutterstockEnabled
import com.dorderio.app.utilities.isSignedIn
import com.dorderio.app.utilities.loadError
import com.dorderio.app.utilities.mapObjectsNotNullTo
import com.dorderio.app.utilities.obtainLicense
import com.dorderio.app.utilities.processLicensedAssets
import com.dorderio.app.utilities.test.elementPicker
import com.dorderio.core.util.toast
import com.dorderio.app.utilities.userPrefs
import com.dorderio.app.utilities.withSearchProviders
import com.dorderio.certificates.R
import com.dorderio.core.activity.DrawerActivity
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.core.util.alertCompat
import com.dorderio.core.util.contains
import com.dorderio.core.util.doAsync
import com.dorderio.core.util.inflateFragmentLayout
import com.dorderio.core.util.optStringOrDefault
import com.dorderio.core.util.showAlertDialog
import com.dorderio.core.util.toJsonString
import com.google.gson.reflect.TypeToken
import app.model.BrandKitSourceAsset
import encoding.base64Decode
import util.setPaddingBottom
import com.dorderio.core.util.logError
import util.report
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.uiThread
import org.json.JSONArray
import org.json.JSONObject
import app.search.AppUtils
import app.search.FragmentUtils
import app.search.SelectableLinkMovement
import app.util.Prefs
import app.util.ThemeUtils
import java.lang.ref.WeakReference

/**
 * Open so that subclasses can change the screen, the search field key, the search URL and the
 * default screen. searchOptions and providers are shared state: the page loads and the selection
 * code both read them.
 */
open class OnlineElementPicker : ElementPicker(), SearchOptions {

    override val screen = Screen.ONLINE_ELEMENT_PICKER
    override val categoryKey: String = elementPicker.dropDown.stickerCategory.key
    /**
     * Returned as searchHint; subclasses may override it.
     */
    open val searchFieldKey = elementPicker.textField.searchStickers.key

    /**
     * Written only by setEmptyState and read only by needsUpgrade; nothing in this class derives
     * it from pagination.
     */
    private var hasMore = false
    private var destroyed = false
    /**
     * Stays null until setMarketplaceConfig stores a config. fetchFromMarketplace reads it to drop
     * legacy models and remap royalty-free collections, and ensureConfig reports to its caller
     * whether it is set.
     */
    private var searchOptions: SearchOptions.MarketplaceConfig? = null
    /**
     * Comes from "argSearchType" and is also exposed as fixedSearchPath. When it is null, a new
     * search string reloads from the network; otherwise only a visible picker calls setSearchFor.
     */
    private var searchType: String? = null
    protected var searchText: String = ""
    protected var brandKitContext: BrandKitContext? = null
        private set
    protected var addOwnElements = false
        private set
    /**
     * Stays EDITOR_IMAGE unless the arguments carry "argMediaPickingFlow". The value goes into
     * every selection event and payment intent, and LIBRARY_LOGO turns off the provider "sstk" and
     * the licensing branch.
     */
    protected var mediaPickingFlow: MediaPickingFlow = MediaPickingFlow.EDITOR_IMAGE
        private set

    /**
     * When empty and the user has not chosen to keep it empty, ensureConfig fills it with every
     * key of getProviderMap(). An empty set makes cache return an empty list.
     */
    override var providers: MutableSet<String> = hashSetOf()
    override var models: Set<String> = hashSetOf()
    override var collections: MutableSet<String> = hashSetOf()
    override var orientations: Set<String> = hashSetOf()

    /**
     * Uses 70000 as the count when the preferences have no "prefsKeyStickersAndIcons" value.
     */
    override val footerText: String
        get() = ThemeUtils.formatString(R.string.sign_in_to_gain_access_to_more_than_d_customizable_stickers_and_icons, Prefs.getPreferences(null).getInt("prefsKeyStickersAndIcons", 70000))

    /**
     * With no provider selected this is always empty. Otherwise it takes the styleCache entry for
     * screenName, applies licenses and converts brand kit assets to media. It falls back to
     * super.cache only when that entry is missing.
     */
    override val cache: List<StockMedia>
        get() = if (providers.isEmpty()) emptyList() else Cache.styleCache[screenName]?.withLicenses(BrandKitSourceAsset::class.java)?.map { it as? StockMedia ?: (it as app.model.BrandKitAsset).toMedia() } ?: super.cache

    /**
     * Returns -5 when an active query is narrowed or when providers are known but none is chosen,
     * and -4 otherwise. For example, query "cat" with 2 of 3 providers chosen gives -5, and
     * createEmptyViewHolder then uses the clickable EmptyViewHolder.
     */
    override val emptyViewType: Int
        get() = -4 - if (
            (searchQuery.isNotEmpty() && (providers.size < getProviderMap().size || models.isNotEmpty())) ||
            (Cache.searchProviders.isNotEmpty() && selectedProviders.isEmpty())
        ) 1 else 0

    /**
     * True only when the instance is a StickerPicker subclass.
     */
    override val usesCategories: Boolean
        get() = this is StickerPicker

    /**
     * Gives the cache key for the current list, and a query takes precedence over a category. For
     * example, with cacheKey "k" and query "cat" this is "k_search_cat". With no query and
     * category "x" it is "k_x".
     */
    override val screenName2: String
        get() = if (searchQuery.isNotEmpty()) "${cacheKey}_search_$searchQuery"
        else if (category.isNotEmpty()) "${cacheKey}_$category"
        else cacheKey

    /**
     * 0 means no text resource when there is no query.
     */
    override val emptyTextResId: Int
        get() = if (searchQuery.isNotEmpty()) R.string.no_results else 0

    /**
     * Empty state that offers a search over all elements. Its text is HTML, with the second
     * sentence in the accent color, and a tap posts "cmdSearchAllElements".
     */
    inner class EmptyViewHolder(view: View) : EmptyRecyclerHolder(view) {
        init {
            view.background = ThemeUtils.getSelectableItemBackground(view.context)
        }

        override fun onDetached() {
            val text =
                "${ThemeUtils.getString(R.string.nothing_found)} <font color='${hexColor(ThemeUtils.getAccentColor(activity))}'>${ThemeUtils.getString(R.string.try_searching_all_elements)}</font>"

            emptyText.text = AppUtils.htmlToSpanned(text)
        }

        init {
            view.setOnClickListener { Event("cmdSearchAllElements").post(0L) }
        }
    }

    /**
     * Only -5 from emptyViewType falls below -4 and gets the clickable holder.
     */
    override fun createEmptyViewHolder(viewType: Int, view: View): RecyclerViewHolder<StockMedia> =
        if (viewType < -4) EmptyViewHolder(view) else EmptyRecyclerHolder(view)

    /**
     * View type 0 uses the free-item layout; every other type uses the parent's layout.
     */
    override fun getLayoutRes(viewType: Int): Int =
        if (viewType == 0) R.layout.item_element_free else super.getLayoutRes(viewType)

    /**
     * When shutterstock is true, each entry's fields sit under its "data" object. Entries without
     * a "url" are dropped before parsing. An entry that fails to parse is reported and skipped,
     * and the rest of the array is still returned.
     */
    override fun parseElements(array: JSONArray, jo: JSONObject?, shutterstock: Boolean): ArrayList<EditorElement> {
        val assets =
            (0 until array.length()).map {
                val joItem = array.getJSONObject(it)
                if (shutterstock) joItem.getJSONObject("data") else joItem
            }.filter {
                optStringOrDefault("url", null, it) != null
            }

        return assets.mapNotNullTo(ArrayList()) {
            try {
                val element = EditorElement(it.getString("id"), ElementType.sticker)

                element.description = it.getString("name")

                // A missing width or height defaults to 200, so the size is never zero from absent
                // fields.
                val w = it.optInt("width", 200)
                val h = it.optInt("height", 200)

                element.size = Size(w, h)
                element.thumbUrl = it.getString("url")
                // Without "svg_url" the url falls back to the id, and onItemClick uses that to
                // spot elements whose content must still be fetched.
                element.url = it.optString("svg_url", element.id)

                val id = element.id
                // For example, {"id":"a","url":"t.png"} has no svg_url, so url is "a" and
                // cleanIcon is true. An entry with an svg_url is clean only when "clean" is 1.
                element.cleanIcon = element.url == id || it.optInt("clean") == 1

                element
            } catch (e: Throwable) {
                Exception(errorMessage("Broken icon: $it"), e).report()
                null
            }
        }
    }

    /**
     * When own elements are added and the url still equals the id, the sticker content is fetched
     * by id before the normal click runs. Any other click goes straight to the parent. A failed
     * request shows a toast and selects nothing.
     */
    override fun onItemClick(position: Int, view: View) {
        val item = items[position]
        val element = item as? EditorElement

        if (addOwnElements && element != null && item.url == element.id) {
            setLoading(true)

            FirestarterK<JSONObject>(activity, "api/search/sticker?id=${element.id}", completion = {
                doAsync {
                    if (it.result != null) {
                        // A base64 "content" value is decoded as UTF-8 SVG text. A decoding error
                        // is reported and leads to the thumbnail fallback.
                        val content = try {
                            optStringOrDefault("content", null, it.result)?.let { base64 ->
                                base64.base64Decode().toString(Charsets.UTF_8)
                            }
                        } catch (e: Throwable) {
                            e.report()
                            null
                        }

                        // The SVG content replaces the URL, otherwise fall back to the thumbnail
                        var url: String? = null
                        if (content != null)
                            element.svgString = content
                        else
                            url = item.thumbUrl
                        // Once this assignment runs the url no longer equals the id, so a second
                        // tap on the same item skips the fetch.
                        item.url = url

                        // The size is replaced only when both width and height are present.
                        // Otherwise the size from parseElements stays.
                        if (it.result.has("width") && it.result.has("height")) {
                            element.size = Size(
                                it.result.optInt("width", 200),
                                it.result.optInt("height", 200)
                            )
                        }

                        // The loading state ends on the UI thread before the parent's click
                        // handling runs.
                        uiThread { fragment ->
                            fragment.onRefreshFinished()

                            super.onItemClick(position, view)
                        }
                    } else
                        uiThread { fragment ->
                            fragment.onRefreshFinished()
                            fragment.toast(R.string.we_could_not_process_your_request_at_this_time)
                        }
                }
            })
        } else
            super.onItemClick(position, view)
    }

    /**
     * Registers the list with elementPicker.stickerList. Inside a DrawerActivity it adds the
     * bottom navigation height to the list's bottom padding and applies inset padding.
     */
    override fun loadData2(container: Bundle?) {
        super.loadData2(container)

        elementPicker.stickerList.set(recyclerView)

        if (activity is DrawerActivity) {
            val view = recyclerView
            setPaddingBottom(ThemeUtils.getDimensionPixels(R.dimen.bottom_navigation_height) + view.paddingBottom, view)
            ThemeUtils.applyInsetPadding(recyclerView, false)
        }
    }

    /**
     * Checks the routes in order: an item with a brand kit asset, a paid "sstk" item whose license
     * terms need accepting, a paid item outside the subscription (payment screen), an item with
     * purchase JSON outside the logo flow (licensing request), and then a plain media selection.
     * Only the first route that matches runs.
     */
    override fun onElementSelected(item: StockMedia, itemView: View, position: Int) {
        val notIncludedInSubscription = !item.includedInSubscription
        val usesBrandKitCacheToSave = false // no brand kit context saves picked stock items without the licence flow

        if (item.asset != null) {
            trackElementSelected(item)

            if (activity is DrawerActivity)
                activity?.go(item.asset, null)
            else
                goBack()

            // The caller id lets listeners tell which picker the event came from.
            Event("cmdBrandKitElementSelected", FragmentUtils.callerId(this), object1 = item.asset, object2 = brandKitContext, flow = mediaPickingFlow).post(0L)
        } else if (item.paid && item.provider == "sstk" && Prefs.getLong(userPrefs(), "prefsKeyTimeAcceptedShutterstockLicense") <= Prefs.getLong(userPrefs(), "prefsKeyShutterstockLicenseLastUpdated")) {
            // The Shutterstock license terms must be accepted again whenever they were updated
            val timeShownLicense = System.currentTimeMillis()

            activity?.alertCompat {
                val view = inflateFragmentLayout(R.layout.dialog_text) as TextView

                // The terms link comes from the preferences and falls back to the website's legal
                // page.
                val spanned = AppUtils.htmlToSpanned(ThemeUtils.formatString(R.string.you_can_use_all_shutterstock_imagery_in_s1_etc_accept_s2, Defaults.appName, Prefs.getPreferences(null).getString("prefsKeyShutterstockLicenseUrl", "${EnvironmentConfig.getWebsiteUrl()}legal/shutterstock-image-usage-terms/?app=1")!!))!!

                view.text = spanned

                // Links in the dialog text open a WebContainerActivity with the link passed as
                // "text".
                SelectableLinkMovement.instance.applySelectableLinks(view) {
                    view.context?.startActivity<WebContainerActivity>(Pair("text", it))
                }

                customView = view

                positiveButton(R.string.accept_license) {
                    Prefs.putLong(userPrefs(), "prefsKeyTimeAcceptedShutterstockLicense", timeShownLicense)

                    // Runs the whole branch order again with the new acceptance time.
                    select(item, itemView, position)
                }

                negativeButton(android.R.string.cancel) { }
            }.showAlertDialog()
        } else if (notIncludedInSubscription && !usesBrandKitCacheToSave && item.paid) {
            trackElementSelected(item)

            // For example, screenName "s" and position 3 give the transition name "s_3".
            val trigger = "${screenName}_$position"
            val jsonItem = item.toJsonString()
            val text = FragmentUtils.callerId(this)
            // The brand kit context travels as its ordinal, or -1 when absent, which is the same
            // encoding onCreate reads.
            val args = arrayOf<Pair<String, Any?>>(
                Pair("item", jsonItem),
                Pair("text", text),
                Pair("argBrandKitContext", brandKitContext?.ordinal ?: -1),
                Pair("argMediaPickingFlow", mediaPickingFlow.name),
                Pair("argTransitionName", trigger)
            )

            // The result arrives in onActivityResult under the same request code 4122.
            startActivityForResult(activity?.intentFor<MediaLicensePaymentActivity>(*args), 4122, null)
        } else if (!usesBrandKitCacheToSave && item.purchaseJson != null && mediaPickingFlow != MediaPickingFlow.LIBRARY_LOGO) {
            showProgressDialog(R.string.processing)

            // The callback reaches the fragment only through a weak reference. Once the fragment
            // is gone, get() returns null and no dialog is dismissed.
            val fragmentRef = WeakReference(this)
            val licensingActivity = activity ?: return
            obtainLicense(
                licensingActivity,
                item.joPurchase,
                thumbSize = item.thumbSize,
                licenseContentType = item.contentType,
                brandKitContext = brandKitContext,
                expectingType = BrandKitAssetType.ICON
            ) { host, assets ->
                if (assets != null && fragmentRef.get()?.dismissProgressDialog() == true)
                    host.processLicensedAssets(assets) {
                        trackElementSelected(item)

                        if (host !is DrawerActivity) {
                            host.finish()
                        }

                        (assets.firstOrNull { it is BrandKitSourceAsset } as? BrandKitSourceAsset)?.let { asset ->
                            Event("cmdBrandKitElementSelected", FragmentUtils.callerId(this@OnlineElementPicker), object1 = asset, object2 = brandKitContext, flow = mediaPickingFlow).post(0L)
                        } ?: run {
                            // When no brand kit source asset came back, a URL media item with the
                            // item's license data is sent instead.
                            val media = Media(type = Media.typeOnlineUrl)

                            media.copyLicenseDataFrom(item)

                            val flow = mediaPickingFlow

                            // The event is posted with a 500 ms delay.
                            Event("cmdMediaSelected", FragmentUtils.callerId(this@OnlineElementPicker), object1 = brandKitContext, media = media, flow = flow, bool = addOwnElements).post(500L)
                        }
                    }
                else if (fragmentRef.get()?.dismissProgressDialog() == true && !notIncludedInSubscription && !item.includedInSubscription)
                    select(item, itemView, position)
            }
        } else if (!usesBrandKitCacheToSave) {
            // Goes back before the event is posted with a 500 ms delay, as the licensing route
            // does.
            trackElementSelected(item)
            goBack()
            val media = Media(type = Media.typeOnlineUrl)
            media.copyLicenseDataFrom(item)
            val flow = mediaPickingFlow

            Event("cmdMediaSelected", FragmentUtils.callerId(this), object1 = brandKitContext, media = media, flow = flow, bool = addOwnElements).post(500L)
        } else
            super.onElementSelected(item, itemView, position)
    }

    /**
     * Stays in the loading state while the search providers are still unknown.
     */
    override val isPageLoading: Boolean
        get() = super.isPageLoading || Cache.searchProviders.isEmpty()

    override fun onUserVisibilityChanged(visible: Boolean) {
        super.onUserVisibilityChanged(visible)

        if (visible)
            // Posts the current query when the picker becomes visible.
            Event("cmdNewSearchString", searchQuery).post(0L)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A successful payment closes the host, unless the host is a DrawerActivity.
        if (requestCode == 4122 && resultCode == Activity.RESULT_OK && activity !is DrawerActivity) {
            activity?.finish()
        }
    }

    /**
     * Reads the picking flow, the own-elements flag, the brand kit context and the search type
     * from the arguments. It then restores the search. If the query is still empty, it loads the
     * last query saved under the same key that "cmdNewSearchString" writes.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (FragmentUtils.arguments(this).containsKey("argMediaPickingFlow")) {
            mediaPickingFlow =
                MediaPickingFlow.valueOf(requireArguments().getString("argMediaPickingFlow")!!)
        }

        addOwnElements = FragmentUtils.arguments(this).getBoolean("argAddOwnElements")

        val i = FragmentUtils.arguments(this).getInt("argBrandKitContext", -1)
        // -1, or a missing argument, gives no brand kit context.
        brandKitContext = if (i >= 0) BrandKitContext.values()[i] else null
        searchType = arguments?.getString("argSearchType")

        restoreSearch()

        if (searchQuery.isEmpty())
            searchQuery = Prefs.getString(userPrefs(), "prefsKeyLastSearchFor_$searchPrefsKey")
    }

    override fun onEventMainThread(event: Event) {
        // The ElementPicker handler runs first, then the SearchOptions handler, and then this
        // picker's own cases.
        super<ElementPicker>.onEventMainThread(event)

        super<SearchOptions>.onEventMainThread(event)

        when (event.type) {
            "cmdElementsCacheUpdated" -> {
                // Only cache updates for this picker's screenName trigger a reload.
                if (event.text == screenName)
                    refreshFromCache()
            }
            "cmdNewSearchString" -> {
                // An event with number 0 is ignored.
                if (event.number == 0)
                    return

                // A hidden picker reacts only when it has a searchType and its toolbar activity is
                // resumed.
                if (!isUserVisible && (searchType == null || FragmentUtils.toolbarActivity(this)?.isResumed != true))
                    return

                // A repeated query is ignored unless the list is empty, so an empty list can retry
                // the same text.
                if (!isEmpty() && searchQuery == event.text)
                    return

                // The event must carry text here, otherwise this throws.
                searchQuery = event.text!!

                // The query is saved per search key, which onCreate reads back.
                Prefs.putString(userPrefs(), "prefsKeyLastSearchFor_$searchPrefsKey", searchQuery)

                if (searchType == null) {
                    refreshFromNetwork()
                    return
                }

                if (isUserVisible) {
                    setSearchFor(searchQuery)
                }
            }
            "cmdNotifyPaymentSuccessful" -> {
                // Reloads only when the event text is listed under the config's
                // shutterstock.models.role_based array.
                if (Dorderio.config?.optJSONObject("shutterstock")?.optJSONObject("models")?.optJSONArray("role_based")?.contains(event.text) == true) {
                    refreshFromCache()
                }
            }
            "cmdNotifyOwnedLicensesChanged" -> {
                refreshFromCache()
            }
        }
    }

    /**
     * Returns the current query. Without one, it picks a random term from the saved list, or from
     * the three built-in terms when that list is empty. Each call picks again, so separate page
     * loads with an empty query may use different terms.
     */
    fun getDefaultSearchQuery(): String {
        val defaultSearches = Prefs.getJson(Prefs.getPreferences(null), "prefsKeyDefaultElementSearchQueries", object : TypeToken<MutableList<String>>() {}).ifEmpty {
            ArrayList<String>().apply {
                add("icon")
                add("logo")
                add("vector")
            }
        }

        return if (searchQuery.isNotEmpty())
            searchQuery
        else
            defaultSearches.random()
    }

    /**
     * Open so that subclasses can change the endpoint. By default the arguments are passed on to
     * buildUrl.
     */
    open fun buildSearchUrl(pageSize: Int, page: Int, searchString: String): String =
        buildUrl(searchString, pageSize, page)

    override fun clearResults() {
        destroyed = true
    }

    /**
     * Equals screen unless a subclass overrides it.
     */
    open val defaultScreen: Screen
        get() = screen

    /**
     * Requests one page of marketplace results for the query and turns each result into an
     * EditorElement. Results are stored under the cache key taken at call time. The callback gets
     * the licensed list, or null on failure, but only while that key still matches screenName2.
     */
    fun fetchFromMarketplace(refresh: Boolean, query: String, callback: (List<StockMedia>?) -> Unit) {
        val dataKey = screenName2
        val paginationData = getPagination()
        // The config parse runs in the background and this request does not wait for it. The
        // legacy and royalty-free filters use whatever searchOptions holds when the response
        // arrives.
        if (searchOptions == null) doAsync { parseConfig() }
        // A refresh asks for page 1. Otherwise the next page follows, so a lastPage of 2 requests
        // page 3.
        val endpoint = buildSearchUrl(pageSize, if (!refresh) 1 + paginationData.lastPage else 1, query)
        FirestarterK<Any>(activity, endpoint, env = EnvironmentConfig.getApiUrl(), requiresUserId = true, completion = { r ->
            val data = (r.result as? JSONArray) ?: run {
                // A result that is not an array counts as an empty page for status below 300, 404
                // or 412. Any other status yields null, and the callback then gets null.
                if (r.status < 300 || r.status == 404 || r.status == 412) JSONArray() else null
            }

            if (r.status == 412)
                Exception("Unexpected result for $endpoint: ${r.result}").report()

            if (data != null) {
                // A refresh resets the page count to 0, so the increment makes it 1. An empty page
                // ends further paging.
                if (refresh)
                    paginationData.lastPage = 0
                paginationData.lastPage = paginationData.lastPage + 1
                paginationData.morePages = data.length() > 0

                val elements = ArrayList<StockMedia>()

                for (i in 0 until data.length()) {
                    try {
                        val joElement = data.getJSONObject(i)
                        val joData = joElement.getJSONObject("data")

                        // Removing "data" keeps the thumbnail map out of purchaseJson, which is
                        // stored later.
                        joElement.remove("data")

                        val licenseId = joElement.optJSONObject("marketplace")?.let { optStringOrDefault("one_off", null, it) }
                        joElement.remove("data")
                        // A one-off license id from "marketplace" takes precedence over the result
                        // id. Without a model, a license id containing "_essential_" gives
                        // "business".
                        val item = EditorElement(licenseId ?: joElement.getString("id"), ElementType.sticker)
                        item.provider = joElement.getString("provider")
                        item.model = optStringOrDefault("model", null, joElement) ?: if (licenseId?.contains("_essential_") == true) "business" else null

                        item.collection = optStringOrDefault("collection", null, joElement)

                        // Results with a legacy model are skipped entirely.
                        if (item.model != null && searchOptions?.allLegacyModels?.contains(item.model) == true)
                            continue

                        // For example, model "business" with a collection listed as royalty-free
                        // becomes "subscription". The models free, oneoff and subscription are
                        // left unchanged.
                        if (item.collection != null && (item.model != "free" && item.model != "oneoff" && item.model != "subscription")) {
                            if (searchOptions?.allRoyaltyFreeCollections?.contains(item.collection) == true)
                                item.model = "subscription"
                        }

                        item.description = optStringOrDefault("description", null, joElement)
                        val versions = ArrayList<StockMedia.Version>().also { item.versions = it }
                        item.contentType = joElement.getString("type")
                        item.priceCode = joElement.optJSONObject("marketplace")?.let { optStringOrDefault("price_code", null, it) }

                        // One version per thumbnail size
                        joData.keys().forEach { key ->
                            val thumbData = joData.optJSONObject(key) ?: return@forEach

                            versions.add(
                                StockMedia.Version(
                                    key,
                                    thumbData.getString("url"),
                                    thumbData.getDouble("width").toFloat(),
                                    thumbData.getDouble("height").toFloat()
                                )
                            )
                        }

                        // Sorting by width makes the last version the widest, and its url becomes
                        // the item's url.
                        versions.sortBy { it.width }

                        // When no thumbnail fits, or none has a positive size, the call throws.
                        // The catch then logs the error and skips only this result.
                        val thumbVersion = item.getBestThumbVersion(isTablet)!!

                        val size =
                            if (thumbVersion.width > 0 && thumbVersion.height > 0) thumbVersion.size else item.versions!!.first { it.width > 0 && it.height > 0 }.size

                        item.size = size
                        item.thumbUrl = thumbVersion.url
                        item.url = item.versions!!.last().url
                        // The item counts as a vector when provider_data.is_eps is true or the url
                        // ends in ".svg", in any case. Vectors are also marked clean.
                        val isSvg =
                            joElement.optJSONObject("provider_data")?.optBoolean("is_eps") == true || item.url?.endsWith(
                                ".svg",
                                true
                            ) == true
                        item.isVector = isSvg
                        item.cleanIcon = item.isVector

                        item.purchaseJson = joElement.toString()

                        // A refresh keeps every result. A further page drops items already shown,
                        // and duplicates within the page are dropped by equality.
                        if (refresh || !items.contains(item)) {
                            if (!elements.contains(item))
                                elements.add(item)
                        }
                    } catch (e: Throwable) {
                        logError(e)
                    }
                }

                // A refresh replaces the cache entry. A further page appends to the entry, and a
                // missing entry is reported rather than created.
                if (refresh) {
                    Cache.paletteCache.remove(dataKey)
                    Cache.paletteCache[dataKey] = elements.toMutableList()
                } else {
                    val cached = Cache.paletteCache[dataKey]
                    if (cached != null)
                        cached.addAll(elements)
                    else
                        Exception("Broken pagination for key $dataKey, now is $screenName").report()
                }

                if (dataKey == this.screenName2)
                    // Licenses are applied off the main thread, and the callback runs on the UI
                    // thread.
                    callback.doAsync {
                        val withLicenses = elements.withLicenses(BrandKitSourceAsset::class.java).map { it as? StockMedia ?: (it as app.model.BrandKitAsset).toMedia() }

                        uiThread { it(withLicenses) }
                    }
            } else {
                if (dataKey == this.screenName2) callback(null)
            }
        })
    }

    override val fixedSearchPath: String? get() = searchType

    override var searchPath: String
        get() = searchText
        set(value) {
            searchText = value
        }

    /**
     * The search path used when no other path is set.
     */
    override val defaultSearchPath: String get() = "business/marketplace/search/Vector"

    /**
     * Only stores the flag that needsUpgrade returns.
     */
    fun setEmptyState(show: Boolean) {
        hasMore = show
    }

    /**
     * Turned off in the library logo flow, and otherwise decided by isShutterstockEnabled.
     */
    override val isShutterstockAllowed: Boolean get() = mediaPickingFlow != MediaPickingFlow.LIBRARY_LOGO && isShutterstockEnabled()

    override val hasCategorySpinner get() = true

    override val categoryDescription: String
        get() = categoryKey

    override val searchHint: String
        get() = searchFieldKey

    /**
     * Fetches the sticker category names and skips entries without a name.
     */
    override fun loadElements() {
        FirestarterK<JSONArray>(activity, "api/search/category?type=sticker", completion = {
            val array = it.result
            if (array != null) {
                val categories = ArrayList<String>()
                // The "dorderio" category is hidden, case-insensitively. A failed fetch shows a
                // toast only when the picker is visible.
                array.mapObjectsNotNullTo(categories) { joCategory ->
                    optStringOrDefault("name", null, joCategory)?.takeIf { name -> !name.equals("dorderio", true) }
                }
                setCategories(categories)
            } else {
                if (isUserVisible)
                    toast(R.string.we_could_not_process_your_request_at_this_time)
            }
        })
    }

    /**
     * Once the config is checked, it pages from the marketplace when the config is present and
     * providers are chosen. Otherwise it reloads the cache or shows a toast, and only while
     * screenName is unchanged. ensureConfig calls back at once when no provider fetch is needed.
     * In that case this callback has already run before super does.
     */
    override fun onPageLoadRequested(refresh: Boolean) {
        ensureConfig {
            val searchQuery = getDefaultSearchQuery()
            val screen = screenName

            if (it && selectedProviders.isNotEmpty()) {
                fetchFromMarketplace(refresh, searchQuery) {
                    when {
                        // A refresh replaces the list and a further page appends to it. Null shows
                        // the load error, and the refresh state ends in every case.
                        it != null ->
                            if (refresh) setItems(it) else addAll(it)
                        else ->
                            loadError()
                    }

                    onRefreshFinished()
                }
            } else if (screen == screenName) {
                // With the config present but no provider chosen, a refresh reloads from the
                // cache. A missing config shows a toast, and only while the picker is visible.
                if (it && refresh)
                    refreshFromCache()
                else if (!it && isUserVisible)
                    toast(R.string.we_could_not_process_your_request_at_this_time)

                onRefreshFinished()
            }
        }

        super.onPageLoadRequested(refresh)
    }

    override val canChangeSearchType: Boolean get() = false

    /**
     * fetchProviders opens the search options only while this is true.
     */
    override var providersPending = false

    override val canFetchProviders: Boolean get() = isAttached()

    /** The providers come from the marketplace; the options show once they and the config are read. */
    override fun fetchProviders() = withSearchProviders(requireContext()) { found ->
        ensureConfig { ok ->
            if (ok && found.isNotEmpty() && providersPending)
                showSearchOptions()
        }
    }

    /**
     * Reloads from the network.
     */
    override fun refreshResults() = refreshFromNetwork()

    /**
     * Reads the marketplace config when it is missing, for a signed-in user once the search providers are known
     * (fetched once into the cache); [callback] learns whether it is there.
     */
    protected fun ensureConfig(callback: (Boolean) -> Unit) {
        // Parses the config when asked and fills the default providers. It then reports whether a
        // marketplace config is now set.
        fun ready(parse: Boolean) {
            if (parse)
                parseConfig()
            // Until the user keeps the choice empty, a picker with no provider chosen searches every one offered
            if (providers.isEmpty() && !userPrefs().getBoolean("userPrefsKeyKeepEmptyProvidersFor_$searchKey", false))
                providers.addAll(getProviderMap().keys)

            callback(searchOptions != null)
        }

        val context = activity
        // The providers are fetched first only for a signed-in user with an empty provider cache
        // and an attached activity. If the picker is detached when they arrive, the callback never
        // runs.
        if (isSignedIn && Cache.searchProviders.isEmpty() && context != null)
            withSearchProviders(context) {
                if (isAttached()) ready(true)
            }
        else
            ready(searchOptions == null)
    }

    override fun isSearchMode() = true

    fun needsUpgrade() = hasMore

    /**
     * After this call, ensureConfig reports the config as ready.
     */
    override fun setMarketplaceConfig(config: SearchOptions.MarketplaceConfig) {
        searchOptions = config
    }


    // First-commit names of members this picker has under others

    private fun select(item: StockMedia, itemView: View, position: Int) = onElementSelected(item, itemView, position)

    /**
     * Reloads the shown items from the cache.
     */
    private fun refreshFromCache() = reloadItems()

    private val searchPrefsKey get() = searchKey

    /**
     * The provider set serves as the selection, so emptyViewType compares the cache against this
     * same set.
     */
    private val selectedProviders get() = providers

}

/** The search providers known from the marketplace config (their details). */
private val Cache.detailsCache get() = searchProviders
