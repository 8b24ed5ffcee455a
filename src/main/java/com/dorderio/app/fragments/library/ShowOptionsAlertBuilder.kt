package com.dorderio.app.fragments.library

import com.stripe.android.R
import app.model.BrandKitAsset

internal class ShowOptionsAlertBuilder(
  internal val elements: BrandKitElements<BrandKitAsset>,
  internal val item: BrandKitAsset
) : (ca.a_2) -> Unit {

  /**
   * Builds a confirm dialog with a remove button and a cancel button.
   */
  override fun invoke(alertCompat: ca.a_2) {
    alertCompat.i(R.string.remove, ShowOptionsRemoveAction(elements, item))
    alertCompat.e(android.R.string.cancel, ShowOptionsCancelAction)
  }

}
