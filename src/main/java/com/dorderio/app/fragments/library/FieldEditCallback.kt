/*
 * Rebinds one field into a given view group of a fields holder when invoked, and serves as the
 * completion passed to a field's edit call.
 */
package com.dorderio.app.fragments.library

import android.view.ViewGroup
import com.dorderio.app.model.BrandKitField
import app.model.BrandKitAsset

class FieldEditCallback(
    val holder: BrandKitElementsWithPlaceholders<BrandKitAsset>.FieldsViewHolder,
    val group: ViewGroup,
    val field: BrandKitField
) : () -> Unit {
    override fun invoke() {
        holder.bindField(group, field)
    }
}
