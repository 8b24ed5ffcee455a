/*
 * Takes the response of the first logos request and turns a JSON array body into BrandKitImage
 * items through LogoItemConverter. It stores them as page 0 of the brand kit context's logos
 * cache, together with that page's pagination data, and then refreshes placeholders from the same
 * key. The Ref flags are shared with the folders load: this class writes error and logosLoaded,
 * and holder.checkLoadingComplete reads them with foldersLoaded and assets. The check runs once
 * per response, whatever the outcome.
 */
package com.dorderio.app.fragments.library

import app.networkcheck.ApiResponse
import com.dorderio.app.model.BrandKitImage
import com.dorderio.app.Screen
import com.dorderio.app.model.getBrandKitLogos
import com.dorderio.app.model.getPaginationData
import com.dorderio.app.network.toSafeHtmlString
import com.dorderio.app.utilities.mapObjectsTo
import com.dorderio.core.util.toDisplayName
import com.dorderio.core.util.Logger2
import kotlin.jvm.internal.Ref
import org.json.JSONArray

/**
 * Handles the logos page response: fills the first logos page in the cache, then marks logos as
 * loaded and asks the holder whether every load is done.
 */
class LogosPageLoadedHandler(
    private val logosEndpoint: String,
    private val error: Ref.BooleanRef,
    private val logosLoaded: Ref.BooleanRef,
    private val placeholders: BrandKitElementsWithPlaceholders<*>,
    private val foldersLoaded: Ref.BooleanRef,
    private val holder: BrandKitElementsWithPlaceholders<*>.LogosOrIconsViewHolder,
    private val assets: MutableMap<BrandKitAssetType, MutableList<BrandKitImage>?>
) : (ApiResponse<*>) -> Unit {
    /**
     * A page holding exactly this many logos is taken to mean more pages may follow.
     */
    val logosLimit = 100

    override fun invoke(response: ApiResponse<*>) {
        // The response is typed as ApiResponse<*>, so the branches below test the runtime type of
        // result instead of relying on a declared one.
        val result = response.result
        // A JSONArray body is used as is; any other non-null body is reported. A null body
        // with a code below 300 counts as an empty list.
        val array = if (result is JSONArray) {
            result
        } else if (result != null) {
            // Only the report is made here; the null that follows sends this response down the
            // error path below.
            Logger2.report(Exception("Weird result for $logosEndpoint ${response.code}: ${response.body.toSafeHtmlString()}"))
            null
        } else if (response.code < 300) {
            JSONArray()
        } else {
            null
        }

        // A null array flags an error, but logosLoaded is still set below so the completion check
        // can finish.
        if (array == null)
            error.element = true
        else {
            val logos = ArrayList<BrandKitImage>()
            // mapObjectsTo fills logos from the array's objects. itemCount below uses
            // array.length(), the raw entry count, not logos.size.
            array.mapObjectsTo(logos, LogoItemConverter)
            // The first page of logos is cached under the logos screen's pagination key
            val key = "${Screen.BRAND_KIT_LOGOS.name.toDisplayName()}_${if (placeholders.brandKitContext.isCompany) "company" else "user"}_0"
            getPaginationData(key).itemCount = array.length()
            // Exactly 100 results sets hasMore; 99 or fewer means this page is the last.
            getPaginationData(key).morePages = array.length() == logosLimit
            getBrandKitLogos(placeholders.brandKitContext).put(0L, logos)
            // refreshFromCache runs only after both the pagination data and the page are stored
            // under this key, so it reads the values just written.
            placeholders.refreshFromCache(key)
        }

        // This runs on both success and error so the holder's completion check always sees this
        // load as finished.
        logosLoaded.element = true
        holder.checkLoadingComplete(placeholders, assets, foldersLoaded, logosLoaded, error)
    }
}
