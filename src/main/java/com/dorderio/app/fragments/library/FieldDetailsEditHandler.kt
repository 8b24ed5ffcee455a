/*
 * Once user details arrive, records this field as current and opens its editor on the field's
 * value, passing a FieldEditCallback that rebinds the field's view.
 */
package com.dorderio.app.fragments.library

import android.view.View
import android.view.ViewGroup
import com.dorderio.app.model.BrandKitField
import app.model.BrandKitAsset

class FieldDetailsEditHandler(
    val placeholders: BrandKitElementsWithPlaceholders<BrandKitAsset>,
    val field: BrandKitField,
    val holder: BrandKitElementsWithPlaceholders<BrandKitAsset>.FieldsViewHolder,
    val view: View
) : (Map<String, List<String>>) -> Unit {
    override fun invoke(details: Map<String, List<String>>) {
        placeholders.currentFieldKey = field.key

        // With no activity the call returns without editing; view must be a ViewGroup or the cast
        // throws.
        field.edit(placeholders.activity ?: return, field.getValue(details), FieldEditCallback(holder, view as ViewGroup, field))
    }
}
