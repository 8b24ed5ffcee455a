/*
 * Fills an options dialog for one asset with a Remove button, which runs ShowOptionsRemoveAction,
 * and a Cancel button, whose callback does nothing.
 */
package com.dorderio.app.fragments.library

import org.jetbrains.anko.AlertBuilder

import com.stripe.android.R
import app.model.BrandKitAsset

internal class ShowOptionsAlertBuilder(
  internal val elements: BrandKitElements<BrandKitAsset>,
  internal val item: BrandKitAsset
) : (AlertBuilder<*>) -> Unit {

  override fun invoke(alertCompat: AlertBuilder<*>) {
    alertCompat.positiveButton(R.string.remove, ShowOptionsRemoveAction(elements, item))
    alertCompat.negativeButton(android.R.string.cancel, ShowOptionsCancelAction)
  }

}
