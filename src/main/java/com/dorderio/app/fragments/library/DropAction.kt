/*
 * Handles the server's reply to moving a brand kit asset into another folder. On success it moves
 * the item between the cached lists of the old and new folders. On failure it reports the error.
 * Either way the list is refreshed afterwards.
 */
package com.dorderio.app.fragments.library

import app.networkcheck.ApiResponse
import com.dorderio.core.base.recycler.Recycler
import app.model.BrandKitAsset

internal class DropAction(
  internal val vh: BrandKitElements<BrandKitAsset>.ElementViewHolder,
  private val elements: BrandKitElements<BrandKitAsset>,
  private val originallyShownFolderId: Long,
  private val item: BrandKitAsset,
  private val newFolderId: Long,
  private val clone: BrandKitAsset
) : (ApiResponse<Any>) -> Unit {

  override fun invoke(response: ApiResponse<Any>) {
    vh.itemView.isEnabled = true

    if (response.result != null) {
      val thisShownFolderId = elements.currentFolderId
      // The folder list is copied and emptied while rootFolderId is switched below, then restored
      // once the caches are updated.
      val itemsFromOriginallyShownFolder = elements.folders.toList()
      elements.folders.clear()

      val thatShownFolderId = elements.currentFolderId

      // Point at each folder in turn so that its cached items get updated
      elements.rootFolderId = originallyShownFolderId
      elements.removeFromList(item, true)

      elements.rootFolderId = newFolderId
      val itemsFromNewFolder = elements.cachedItems
      itemsFromNewFolder?.let {
        // Inserts before the first cached item whose order is higher than the clone's, e.g. orders
        // 1, 3, 5 and clone order 4 give index 2; with none higher the item is appended.
        val index = it.indexOfFirst { it.order > clone.order }

        if (index > -1)
          it.add(index, item)
        else
          it.add(item)
      }

      elements.rootFolderId = thatShownFolderId

      elements.folders.addAll(itemsFromOriginallyShownFolder)

      // Only when the new folder was being viewed does the visible list need rebuilding.
      if (thisShownFolderId == newFolderId) {
        elements.reloadItems()
        elements.refreshAdapter()
      }
    } else {
      elements.onRequestFailed(true)
    }

    (elements.parentFragment as? Recycler<BrandKitAsset> ?: elements).refreshItems()
  }

}
