/*
 * Turns a click on a section row into a collapse when the section is expanded, otherwise into an
 * item click at that position.
 */
package com.dorderio.app.fragments.library

import app.model.BrandKitAsset

internal class SectionViewHolderPositionHandler(
  internal val holder: BrandKitElements<BrandKitAsset>.SectionViewHolder,
  internal val elements: BrandKitElements<BrandKitAsset>
) : (Any?) -> Unit {
  override fun invoke(it: Any?) {
    // The cast throws if the argument is not an Int.
    val position = it as Int
    if (holder.expanded)
      holder.setExpanded(false)
    else
      elements.onItemClick(position, holder.itemView)
  }

}
