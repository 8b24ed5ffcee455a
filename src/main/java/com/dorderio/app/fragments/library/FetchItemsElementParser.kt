/*
 * Turns one JSON element of a fetched list into an asset when its type matches the elements' asset
 * type, ignoring case. Folder elements are added to containedFolders instead and yield null.
 */
package com.dorderio.app.fragments.library

import app.model.BrandKitAsset
import app.model.BrandKitFolder
import org.json.JSONObject

internal class FetchItemsElementParser(
  internal val elements: BrandKitElements<BrandKitAsset>,
  internal val containedFolders: MutableList<BrandKitFolder>?
) : (JSONObject) -> BrandKitAsset? {

  override fun invoke(joElement: JSONObject): BrandKitAsset? {
    val type = joElement.optString("type")

    when {
      type.equals(elements.assetType.name, true) -> {
        try {
          return elements.parseItem(joElement)
        } catch (t: Throwable) {
          BrandKitContext.logBrokenItem(joElement, t)
        }
      }
      // When containedFolders is null, folder entries are dropped.
      type.equals("FOLDER", true) -> containedFolders?.add(BrandKitFolder(joElement))
    }

    return null
  }

}
