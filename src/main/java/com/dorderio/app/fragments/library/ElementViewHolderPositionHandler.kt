/*
 * Forwards a clicked position to onItemClick along with the holder's view.
 */
package com.dorderio.app.fragments.library

import app.model.BrandKitAsset

internal class ElementViewHolderPositionHandler(
  internal val elements: BrandKitElements<BrandKitAsset>,
  internal val holder: BrandKitElements<BrandKitAsset>.ElementViewHolder
) : (Any?) -> Unit {

  override fun invoke(it: Any?) {
    // The argument must be an Int, or the cast throws.
    val position = it as Int
    elements.onItemClick(position, holder.itemView)
  }

}
