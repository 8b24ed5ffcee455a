/*
 * A predicate that matches any asset whose id equals the captured asset's id.
 */
package com.dorderio.app.fragments.library

import app.model.BrandKitAsset

internal class UpdateItemMatcher(
  internal val thisUpdate: BrandKitAsset
) : (BrandKitAsset) -> Boolean {

  override fun invoke(item: BrandKitAsset) = item.id == thisUpdate.id

}
