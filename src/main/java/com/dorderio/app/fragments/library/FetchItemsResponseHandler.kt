/*
 * Handles a page of brand kit items from the server. The reply is turned into a JSONArray and
 * reported to brandKitContext. If the fetched folder is still the one shown, the array is parsed
 * through FetchItemsElementParser into assets while subfolders are collected in the folder cache.
 * Pagination data is then updated. A refresh replaces the list and, outside a search, saves it
 * with a cache timestamp, while a later page is appended.
 */
package com.dorderio.app.fragments.library

import app.networkcheck.ApiResponse
import com.dorderio.app.model.getBrandKitCacheMap
import com.dorderio.app.network.toSafeHtmlString
import com.dorderio.app.utilities.mapNotNullTo
import com.dorderio.certificates.R
import app.search.AppUtils.isOnline
import app.util.ThemeUtils.getString
import kotlin.jvm.internal.Ref
import app.model.BrandKitAsset
import app.model.BrandKitFolder
import app.model.PaginationData
import org.json.JSONArray
import com.dorderio.core.util.Logger2

internal class FetchItemsResponseHandler(
  internal val endpoint: Ref.ObjectRef<String>,
  internal val elements: BrandKitElements<BrandKitAsset>,
  internal val folderId: Long,
  internal val refresh: Boolean,
  internal val paginationData: PaginationData,
  internal val endpointSupportsPagination: Boolean,
  internal val limit: Int,
  internal val searching: Boolean,
  internal val dataKey: String
) : (ApiResponse<Any>) -> Unit {

  override fun invoke(response: ApiResponse<Any>) {
    // A non-array result is logged and counts as failure. A null result with status below 300
    // counts as an empty list, e.g. status 204 gives no items, while null with 404 is failure.
    val data = response.result as? JSONArray ?: if (response.result != null) {
      Logger2.logWarning(Exception("Weird result for ${endpoint.element} ${response.status}: ${response.result.toSafeHtmlString()}"))
      null
    } else if (response.status < 300) {
      JSONArray()
    } else null

    // The error text is built only when the list is not visible to the user; a visible failure is
    // reported through onRequestFailed below.
    elements.brandKitContext.onLoaded(elements.assetType, data != null, if (elements.isUserVisible) null
    else "${getString(R.string.could_not_access_your_brand_kit)}\n" +
        getString(if (isOnline(elements.activity)) R.string.please_try_again_soon else R.string.please_check_your_connection))

    if (folderId == elements.currentFolderId) {
      if (data != null) {
        // A refresh counts items from zero again.
        if (refresh)
          paginationData.itemCount = 0

        @Suppress("UNCHECKED_CAST")
        var containedFolders = (if (folderId > 0) {
          if (refresh)
            getBrandKitCacheMap(elements.brandKitContext)[folderId] = ArrayList()

          getBrandKitCacheMap(elements.brandKitContext)[folderId] as MutableList<BrandKitFolder>?
        } else {
          null
        })
        val items = ArrayList<BrandKitAsset>()

        data.mapNotNullTo(items, FetchItemsElementParser(elements, containedFolders))

        // A page starting with the first item already shown has been loaded before
        if (!refresh && items.isNotEmpty() && elements.items.firstOrNull { it.id > 0 }?.id == items.first().id) {
          items.clear()
          paginationData.morePages = false
        } else if (endpointSupportsPagination) {
          // E.g. with limit 20, a reply of 20 elements means another page may exist, while 15 ends
          // paging.
          paginationData.itemCount = paginationData.itemCount + data.length()
          paginationData.morePages = data.length() >= limit
        } else if (elements.isPaginationEnabled)
          paginationData.morePages = true

        if (refresh) {
          // Search results are not saved to the cache.
          if (!searching) {
            elements.saveItems(items)
            elements.setCacheTimestamp(dataKey)
          }

          elements.onRefreshFinished()
          elements.addItems(items)
        } else {
          elements.addAll(items)

          elements.onRefreshFinished()
        }
      } else {
        // A failed reply is only surfaced here while visible; otherwise onLoaded above received
        // the message.
        if (elements.isUserVisible) {
          elements.onRequestFailed(false)

          elements.onRefreshFinished()
        }
      }
    }
  }

}
