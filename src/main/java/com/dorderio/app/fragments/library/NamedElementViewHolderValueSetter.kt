/*
 * Sets the captured value as the asset's name when update applies it.
 */
package com.dorderio.app.fragments.library

import app.model.BrandKitAsset

internal class NamedElementViewHolderValueSetter(
  internal val value: String
) : (BrandKitAsset) -> Unit {

  override fun invoke(it: BrandKitAsset) {
    it.name = value
  }

}
