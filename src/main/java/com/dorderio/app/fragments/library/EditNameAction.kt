/*
 * Applies a new name to a brand kit asset. Sections go through onNameChanged with the row disabled
 * and progress shown, while other types are renamed through update with an EditNameValueSetter.
 */
package com.dorderio.app.fragments.library

import android.view.View

import app.model.BrandKitAsset

internal class EditNameAction(
  internal val thisEditName: BrandKitAsset,
  internal val viewHolder: BrandKitElements<BrandKitAsset>.NamedElementViewHolder?,
  internal val elements: BrandKitElements<BrandKitAsset>
) : (String) -> Unit? {
  override fun invoke(newName: String): Unit? {
    // Skips unchanged names, and skips an empty new name unless the current name is non-empty.
    if (newName != thisEditName.name && (newName.isNotEmpty() || thisEditName.name?.isNotEmpty() == true))
      if (thisEditName.type == "SECTION") {
        viewHolder?.itemView?.isEnabled = false
        elements.showProgress(View.VISIBLE)
        elements.onNameChanged(thisEditName, viewHolder, newName)
      } else
        with(elements) { thisEditName.update(null, EditNameValueSetter(newName)) }
    return null
  }
}
