/*
 * Shows the soft keyboard for the holder's name field, and does nothing when the field or the
 * activity is null.
 */
package com.dorderio.app.fragments.library

import com.dorderio.app.utilities.showKeyboard
import app.model.BrandKitAsset

internal class NamedElementViewHolderEditAction(
  internal val holder: BrandKitElements<BrandKitAsset>.NamedElementViewHolder,
  internal val elements: BrandKitElements<BrandKitAsset>
) : () -> Unit {

  override fun invoke() {
    holder.etName?.let { elements.activity?.showKeyboard(it) }
  }

}
