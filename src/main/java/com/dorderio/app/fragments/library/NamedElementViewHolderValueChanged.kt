/*
 * Applies a name edited in a view holder. Sections go through onNameChanged with the row disabled
 * and progress shown, and other assets are renamed through update with a
 * NamedElementViewHolderValueSetter.
 */
package com.dorderio.app.fragments.library

import android.view.View

import app.model.BrandKitAsset

internal class NamedElementViewHolderValueChanged(
  internal val holder: BrandKitElements<BrandKitAsset>.NamedElementViewHolder,
  internal val elements: BrandKitElements<BrandKitAsset>
) : (BrandKitAsset, String) -> Unit {

  override fun invoke(item: BrandKitAsset, value: String) {
    if (value != item.name) {
      // Since && binds tighter than ||, an empty value passes only if the holder allows clearing
      // and the current name is non-null and non-empty.
      if (value.isNotEmpty() || holder.canClearName && item.name?.isEmpty() == false) {
        if (item.type == "SECTION") {
          holder.itemView.isEnabled = false
          elements.showProgress(View.VISIBLE)
          elements.onNameChanged(item, holder, value)
        } else
          with(elements) { item.update(holder, NamedElementViewHolderValueSetter(value)) }
      }
    }
  }

}
