/*
 * Writes the captured name onto the asset it is given, as the change that update applies.
 */
package com.dorderio.app.fragments.library

import app.model.BrandKitAsset

internal class EditNameValueSetter(
  internal val newName: String
) : (BrandKitAsset) -> Unit {

  override fun invoke(it: BrandKitAsset) {
    it.name = newName
  }

}
