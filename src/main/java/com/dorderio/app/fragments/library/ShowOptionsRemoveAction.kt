/*
 * Removes the asset when the dialog's Remove button is chosen, by calling remove within the scope
 * of elements.
 */
package com.dorderio.app.fragments.library

import android.content.DialogInterface
import app.model.BrandKitAsset

internal class ShowOptionsRemoveAction(
  internal val elements: BrandKitElements<BrandKitAsset>,
  internal val item: BrandKitAsset
) : (DialogInterface) -> Unit {

  override fun invoke(it: DialogInterface) {
    with(elements) { item.remove() }
  }

}
