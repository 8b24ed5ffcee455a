/*
 * Hides the keyboard for the section's name field, then collapses the section; the keyboard step
 * is skipped when the activity is null.
 */
package com.dorderio.app.fragments.library

import com.dorderio.app.utilities.hideKeyboard
import app.model.BrandKitAsset

internal class SectionViewHolderDismissAction(
  internal val elements: BrandKitElements<BrandKitAsset>,
  internal val holder: BrandKitElements<BrandKitAsset>.SectionViewHolder
) : () -> Unit {
  override fun invoke() {
    elements.activity?.hideKeyboard(holder.etName)

    holder.setExpanded(false)
  }

}
