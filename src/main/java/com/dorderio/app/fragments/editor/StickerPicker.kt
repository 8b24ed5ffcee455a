/*
 * Loads sticker pages from up to three sources at once (a legacy sticker search, a Noun Project
 * icon search and the marketplace fetch) and shows them as one list. onPageLoadRequested captures
 * the current data keys and gives each source a nullable result slot. It sends a request only for
 * slots left null, and each callback fills its slot and calls deliverIfComplete, which publishes
 * once all three are set. The category, providers and collections decide which sources take part,
 * and the cache, hasMorePages and isCacheOutdated overrides combine the same keys. Lists reaching
 * setItems or insertItems are reordered by mergeWithNounProject.
 */
package com.dorderio.app.fragments.editor

import app.resources.EnvironmentConfig
import com.dorderio.app.Dorderio
import com.dorderio.app.Screen
import com.dorderio.app.model.Cache
import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.ElementType
import com.dorderio.app.model.Media
import com.dorderio.app.model.StockMedia
import com.dorderio.app.model.paginationData
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.utilities.isNounProjectDisabled
import com.dorderio.app.utilities.isSearchAllowed
import com.dorderio.app.utilities.test.elementPicker
import com.dorderio.core.util.toastLong
import com.dorderio.app.utilities.truncatedForLog
import com.dorderio.certificates.R
import com.dorderio.core.util.jsonString
import okhttp3.FormBody
import com.dorderio.core.util.logError
import com.dorderio.core.util.logVerbose
import org.json.JSONArray
import org.json.JSONObject
import java.net.URLEncoder
import kotlin.math.max
import kotlin.math.roundToInt

class StickerPicker : OnlineElementPicker() {
    override val screen = Screen.STICKER_PICKER
    override val defaultScreen: Screen
        get() = screen
    override val categoryKey = elementPicker.dropDown.stickerCategory.key
    override val searchFieldKey = elementPicker.textField.searchStickers.key

    /**
     * Set when a refresh only re-checks for a new page (deferred check): the three sources then
     * reuse their cached lists instead of requesting again. fetchItems consumes (clears) it.
     */
    var checkForNewPageDeferredFlag = false

    /**
     * Zero means no empty-state text, so the no-results message appears only while a search query
     * is set.
     */
    override val emptyTextResId: Int
        get() = if (searchQuery.isNotEmpty()) R.string.no_results else 0

    /**
     * Integer division by requestLimit applies while a legacy key exists and the providers are not
     * photodexia alone; for example a base page size of 30 with requestLimit 3 gives 10.
     * buildSearchUrl then asks for requestLimit times the limit it is given. Otherwise the base
     * size is kept.
     */
    override val pageSize: Int
        get() = super.pageSize / if (legacyDataKey != null && providers.singleOrNull() != "photodexia") requestLimit else 1

    /**
     * With a category and photodexia among the providers, the query is built by hand. Each list
     * filter (providers, models, collections) is sent as a plain parameter when it has one value,
     * as repeated [] parameters when it has several, and is omitted when empty. Every other case
     * goes through buildUrl.
     */
    override fun buildSearchUrl(limit: Int, lastPage: Int, searchQuery: String): String {
        return if (category.isNotEmpty() && "photodexia" in providers) {
            buildString {
                append(searchPath)
                    .append("?search=")
                    .append(URLEncoder.encode(searchQuery, "utf-8"))
                    .append("&page=")
                    .append(lastPage)
                    .append("&size=")
                    .append(requestLimit * limit)

                // Shadows the property so photodexia itself is not sent as a provider in this
                // query.
                val providers = this@StickerPicker.providers - "photodexia"
                providers.singleOrNull()?.let { provider ->
                    append("&provider=")
                    append(provider)
                } ?: run {
                    for (provider in providers) {
                        append("&provider[]=")
                        append(provider)
                    }
                }

                models.singleOrNull()?.let { model ->
                    append("&model=")
                    append(model)
                } ?: run {
                    for (model in models) {
                        append("&model[]=")
                        append(model)
                    }
                }

                // toMutableSet works on a copy, so removing entries below leaves the selected
                // collections unchanged.
                val collections = this@StickerPicker.collections.toMutableSet()
                // Collections listed in the search provider cache for the other selected
                // providers.
                val providerSubcollections =
                    Cache.searchProviders.filterKeys { it in providers }.flatMap { entry -> entry.value.map { it.collection } }
                // A photodexia collection is dropped from the request unless another selected
                // provider also lists it; collections photodexia does not list pass through
                // untouched.
                Cache.searchProviders["photodexia"]?.forEach {
                    val subcollection = it.collection ?: return@forEach
                    if (subcollection !in providerSubcollections) collections.remove(subcollection)
                }

                collections.singleOrNull()?.let { collection ->
                    append("&collection=")
                    append(collection)
                } ?: run {
                    for (collection in collections) {
                        append("&collection[]=")
                        append(collection)
                    }
                }

                // Only a single selected tag is sent as the orientation.
                orientations.singleOrNull()?.let { tag ->
                    append("&orientation=")
                    append(tag)
                }
            }
        } else {
            buildUrl(searchQuery, limit, lastPage)
        }
    }

    /**
     * Splits items into Media plus items whose provider is set and is not noun_project (np), and
     * the rest (others). It then emits up to requestLimit items of np before each item of others
     * and appends what remains of np. With requestLimit 2, np A B C D E and others x y, the result
     * is A B x C D y E; once np runs out, the others follow one another.
     */
    fun mergeWithNounProject(items: Collection<StockMedia>): ArrayList<StockMedia> {
        return ArrayList<StockMedia>().apply {
            val np = ArrayList<StockMedia>().apply {
                for (item in items) {
                    if (item is Media || item.provider != null && item.provider != "noun_project")
                        add(item)
                }
            }

            val others = items - np

            for (sm in others) {
                // removeAt(0) takes from the front, so np keeps its original order in the output.
                repeat(requestLimit) { if (np.isNotEmpty()) this@apply += np.removeAt(0) }
                this += sm
            }

            this += np
        }
    }

    /**
     * Non-null only when a category is chosen, photodexia is selected and at least one photodexia
     * collection from the search provider cache is among the selected collections. The key is
     * cacheKey, an underscore and the category.
     */
    val legacyDataKey: String?
        get() = if (category.isNotEmpty() && "photodexia" in providers &&
            Cache.searchProviders["photodexia"]?.any { it.collection in collections } == true
        ) cacheKey + "_" + category else null

    // One slot fewer when Noun Project icons are mixed in
    val requestLimit: Int
        get() {
            // Up to 3 columns are kept and 4 becomes 3. Larger counts are halved and rounded, so 5
            // gives 3 and 8 gives 4; zero falls into the else branch and yields 0.
            val columns = when (val count = spanCount) {
                1, 2, 3 -> count
                4 -> 3
                else -> (count / 2.0).roundToInt()
            }
            val nounProjectSlot = if ("photodexia" in providers && isSearchAllowed && !isNounProjectDisabled &&
                Dorderio.config?.optJSONObject("shutterstock")?.optBoolean("temporary_nounproject_api_enabled", true) == true
            ) 1 else 0
            // max keeps the result at least 1, so one column with a Noun Project slot still gives
            // 1 rather than 0.
            return max(1, columns - nounProjectSlot)
        }

    /**
     * Reads as (not photodexia-only-with-category and super.hasMorePages()) or the legacy key
     * still has pages. In the photodexia-only category case, only the legacy pagination counts.
     */
    override fun hasMorePages() = !(category.isNotEmpty() && providers.singleOrNull() == "photodexia") &&
            super.hasMorePages() || legacyDataKey?.let { it.paginationData.morePages } == true

    /**
     * Uses the same grouping as hasMorePages: the base check is skipped for photodexia alone with
     * a category, and an outdated legacy key also marks the cache outdated.
     */
    override fun isCacheOutdated(dataKey: String) = !(category.isNotEmpty() && providers.singleOrNull() == "photodexia") &&
            super.isCacheOutdated(dataKey) || legacyDataKey?.let { super.isCacheOutdated(it) } == true

    /**
     * Builds the cached list in Noun Project, legacy, marketplace order. The marketplace part is
     * left out in the photodexia-only category case, which matches the empty marketplace slot in
     * onPageLoadRequested.
     */
    override val cache: List<StockMedia>
        get() {
            val items = if (category.isNotEmpty() && providers.singleOrNull() == "photodexia") emptyList() else super.cache
            val legacyItems = (legacyDataKey?.let { Cache.paletteCache[it] } ?: emptyList()) + items
            val nounProjectItems = if ("photodexia" in providers) Cache.paletteCache["NOUN_PROJECT_$dataKey"] else null
            return (nounProjectItems ?: emptyList()) + legacyItems
        }

    override fun setItems(items: Collection<StockMedia>?) {
        // A null list is passed on as null without merging.
        super.setItems(items?.let { mergeWithNounProject(it) })
    }

    override fun insertItems(position: Int, items: Collection<StockMedia>) {
        super.insertItems(position, mergeWithNounProject(items))
    }

    /**
     * Runs once ensureConfig reports back. The success branch needs both a loaded config and at
     * least one provider.
     */
    override fun onPageLoadRequested(refresh: Boolean) {
        ensureConfig { ok ->
            if (ok && providers.isNotEmpty()) {
                // The limit and keys are captured now, so callbacks compare against the values the
                // requests were built from rather than later changes.
                val limit = pageSize
                val originalDataKey = dataKey
                val legacyDataKey = legacyDataKey
                // Uses the same condition that reserves a slot in requestLimit, so icons are
                // fetched whenever that slot is taken out.
                val nounProjectDataKey = if ("photodexia" in providers && isSearchAllowed && !isNounProjectDisabled &&
                    Dorderio.config?.optJSONObject("shutterstock")?.optBoolean("temporary_nounproject_api_enabled", true) == true
                ) "NOUN_PROJECT_$originalDataKey" else null
                // Null when a category is picked with photodexia as the only provider, which
                // leaves the marketplace slot empty below.
                val photodexiaKey = if (category.isNotEmpty() && providers.singleOrNull() == "photodexia") null else originalDataKey

                val legacyPaginationData = legacyDataKey?.paginationData
                var nounProjectPaginationData = nounProjectDataKey?.paginationData
                val photodexiaPaginationData = photodexiaKey?.paginationData

                var error = false

                // All three sources follow this slot rule. No pagination data, or no more pages
                // outside a refresh, gives an empty list and skips the source. Otherwise null
                // means fetch, except that a deferred refresh reuses the cached list when one
                // exists.
                var legacyElements: List<StockMedia>? =
                    if (legacyPaginationData != null && (refresh || legacyPaginationData.morePages)) {
                        if (refresh && checkForNewPageDeferredFlag) Cache.paletteCache[legacyDataKey] else null
                    } else emptyList()

                var nounProjectElements: List<StockMedia>? =
                    if (nounProjectPaginationData != null && (refresh || nounProjectPaginationData.morePages)) {
                        if (refresh && checkForNewPageDeferredFlag) Cache.paletteCache[nounProjectDataKey] else null
                    } else emptyList()

                var elements: List<StockMedia>? =
                    if (photodexiaPaginationData != null && (refresh || photodexiaPaginationData.morePages)) {
                        if (refresh && checkForNewPageDeferredFlag) Cache.paletteCache[photodexiaKey] else null
                    } else emptyList()

                // Cleared right after use, so only this load is treated as a deferred check.
                checkForNewPageDeferredFlag = false

                // Publishes only when all three slots are filled, in marketplace, Noun Project,
                // legacy order. Results are dropped if dataKey changed meanwhile, and only the
                // legacy source can set error.
                fun deliverIfComplete() {
                    if (legacyElements != null && nounProjectElements != null && elements != null) {
                        if (!error) {
                            if (originalDataKey == dataKey) {
                                if (refresh) setItems(elements!! + (nounProjectElements!! + legacyElements!!))
                                else addItems(elements!! + (nounProjectElements!! + legacyElements!!))
                            }
                        } else if (isUserVisible) {
                            toastLong(R.string.we_could_not_process_your_request_at_this_time)
                        }
                        onRefreshFinished()
                    }
                }

                fun onLegacyResponse(json: JSONObject?, isSearchApi: Boolean) {
                    // Guards against stale responses: the local legacyDataKey was captured when
                    // the fetch started, so a reply that arrives after the category or filters
                    // changed the key is dropped and counted as an empty result.
                    if (legacyDataKey == this@StickerPicker.legacyDataKey) {
                        if (json != null && json.has("data")) {
                            val data = json.getJSONArray("data")
                            // On refresh the count restarts. morePages stays true only while a
                            // full page came back: with a limit of 20, 20 rows keep it and 12 end
                            // it.
                            if (refresh) legacyPaginationData!!.itemCount = 0
                            legacyPaginationData!!.itemCount += data.length()
                            legacyPaginationData!!.morePages = data.length() >= limit
                            if (data.length() > 0) {
                                legacyElements = parseElements(data, json, isSearchApi)
                                logVerbose("editorElement.size: ${legacyElements!!.size}")
                                if (refresh) {
                                    // A refresh replaces the cache and stamps its time. Later
                                    // pages append to the existing list, and a missing list is
                                    // logged, not created.
                                    Cache.paletteCache[legacyDataKey!!] = legacyElements!!.toMutableList()
                                    setCacheTimestamp(legacyDataKey!!)
                                } else {
                                    val cached = Cache.paletteCache[legacyDataKey]
                                    if (cached != null) cached.addAll(legacyElements!!)
                                    else logError(Exception("Broken pagination for key $legacyDataKey, now is ${this@StickerPicker.legacyDataKey}"))
                                }
                            } else {
                                legacyElements = emptyList()
                            }
                        } else {
                            // A null reply, or one without data, is an error; the slot is still
                            // filled so delivery can happen.
                            error = true
                            legacyElements = emptyList()
                        }
                    } else
                        legacyElements = emptyList()
                    deliverIfComplete()
                }

                // When no source needs a request, delivery happens here straight away.
                if (legacyElements != null && nounProjectElements != null && elements != null)
                    deliverIfComplete()

                // Legacy

                if (legacyElements == null && category.isNotEmpty()) {
                    // legacyElements can be null only when legacy pagination data exists, which
                    // needs a non-null legacyDataKey, so the !! holds.
                    fetchElements(this, refresh, "api/search/stickers", dataKey = legacyDataKey!!) { onLegacyResponse(it, false) }
                } else if (legacyElements == null) {
                    // This endpoint pages by offset: 0 on refresh, otherwise the count of legacy
                    // items already loaded.
                    FirestarterK<JSONObject>(
                        activity,
                        "api/search?from=${if (refresh) 0 else legacyPaginationData!!.itemCount}&limit=$limit&where[active]=1&where[collection]=sticker&png=true${if (searchText.isNotEmpty()) "&q=$searchText" else ""}"
                    ) { onLegacyResponse(it.result, true) }
                }

                val searchQuery = getDefaultSearchQuery()

                // Noun Project

                if (nounProjectElements == null) {
                    val endpoint = Dorderio.config?.optJSONObject("shutterstock")
                        ?.let { jsonString("temporary_nounproject_endpoint", null, it) } ?: "/icons"
                    val params = FormBody.Builder().apply {
                        // Pages are 1-based: page 1 on refresh, otherwise the loaded count divided
                        // by limit plus one, so 40 loaded at limit 20 asks for page 3.
                        add("page", ((if (refresh) 0 else nounProjectPaginationData!!.itemCount / limit) + 1).toString())
                        add("limit", limit.toString())
                        add("publicDomainOnly", "false")
                        // The category takes precedence over the search query as the icon search
                        // term.
                        add("searchTerm", if (category.isEmpty()) searchQuery else category)
                    }.build()
                    // Under the environment override the icon search lives on the override's host, as the API does
                    val host = if (EnvironmentConfig.useEnvironmentOverride) EnvironmentConfig.getWebsiteUrl().trimEnd('/')
                    else Dorderio.config?.optJSONObject("shutterstock")
                        ?.let { jsonString("temporary_nounproject_host", null, it) } ?: "http://203.0.113.10:8082"
                    // A failed or empty reply becomes an empty icon list, so this source never
                    // sets error.
                    FirestarterK<JSONObject>(activity, endpoint, params, host) {
                        if (originalDataKey == dataKey) {
                            val icons = it.result?.optJSONArray("icons") ?: JSONArray()
                            // Icons without preview_url are skipped. An icon missing id or
                            // attribution throws, is logged and is dropped. license_description
                            // becomes the collection and defaults to none.
                            nounProjectElements = (0 until icons.length()).map { index -> icons.getJSONObject(index) }
                                .filter { icon -> jsonString("preview_url", null, icon) != null }
                                .mapNotNull { icon ->
                                    try {
                                        EditorElement(icon.getString("id"), ElementType.sticker).apply {
                                            description = icon.getString("attribution")
                                            thumbUrl = icon.getString("preview_url")
                                            url = thumbUrl
                                            model = "free"
                                            collection = jsonString("license_description", "none", icon)!!
                                            provider = "noun_project"
                                        }
                                    } catch (t: Throwable) {
                                        logError(Exception(truncatedForLog("Broken NounProject icon: $icon"), t))
                                        null
                                    }
                                }
                            if (refresh) {
                                // Unlike the legacy branch, no cache timestamp is set here.
                                Cache.paletteCache[nounProjectDataKey!!] = nounProjectElements!!.toMutableList()
                            } else {
                                val cached = Cache.paletteCache[nounProjectDataKey]
                                if (cached != null) cached.addAll(nounProjectElements!!)
                                else logError(Exception("Broken pagination for key $nounProjectDataKey, now is NOUN_PROJECT_$dataKey"))
                            }
                            if (refresh) nounProjectPaginationData!!.itemCount = 0
                            // Pagination counts every returned icon, including those filtered out
                            // above, so morePages follows the size of the raw reply.
                            nounProjectPaginationData!!.itemCount += icons.length()
                            nounProjectPaginationData!!.morePages = icons.length() >= limit
                        } else
                            nounProjectElements = emptyList()
                        deliverIfComplete()
                    }
                }

                // Dorderio

                if (elements == null) {
                    // The marketplace search uses the category when no text has been typed,
                    // otherwise the default query.
                    fetchFromMarketplace(
                        refresh,
                        if (searchText.isEmpty() && category.isNotEmpty()) category else searchQuery
                    ) {
                        elements = it
                        deliverIfComplete()
                    }
                }

                if (refresh) {
                    if (categories.isEmpty())
                        loadElements()
                }
            } else {
                // A missing provider list with a good config clears the list on refresh. A failed
                // config only shows a warning when the picker is visible, and onRefreshFinished
                // runs in every case.
                if (ok && refresh)
                    setItems(emptyList())
                else if (!ok && isUserVisible)
                    toastLong(R.string.we_could_not_process_your_request_at_this_time)
                onRefreshFinished()
            }
        }
    }
}
