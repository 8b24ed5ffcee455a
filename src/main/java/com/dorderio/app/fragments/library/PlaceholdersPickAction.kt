/*
 * Callback for a picked placeholder. It hides progress, stores the key as lastKey and resolves the
 * asset for the view. It then takes the first outcome whose test holds: apply the selection,
 * select the item, open the editor, select through the media picking flow, or post a selection
 * event.
 */
package com.dorderio.app.fragments.library

import android.view.View
import android.view.ViewGroup
import app.model.BrandKitAsset
import com.dorderio.app.model.Event
import app.search.FragmentUtils

internal class PlaceholdersPickAction(
    private val holder: BrandKitElementsWithPlaceholders<BrandKitAsset>.PlaceholdersViewHolder,
    private val placeholders: BrandKitElementsWithPlaceholders<BrandKitAsset>,
    private val key: String,
    private val v: View
) : (BrandKitAsset?) -> Unit {
    override fun invoke(it: BrandKitAsset?) {
        holder.setProgressShown(false, false)
        placeholders.lastKey = key

        val brandKitAsset = holder.resolveItem(v as ViewGroup, key, it)

        // A licensed asset in an editable list whose context has items is applied in place. The
        // same asset in a non-editable list is selected directly.
        if (
            placeholders.editable &&
            placeholders.brandKitContext.hasItems() &&
            brandKitAsset?.licence.let { it != null && it.length() > 0 }
        ) {
            holder.applySelection(v, key, brandKitAsset)
        } else if (
            placeholders.brandKitContext.hasItems() &&
            brandKitAsset?.licence.let { it != null && it.length() > 0 }
        ) {
            // The !! holds because the licence test is false for a null asset.
            placeholders.selectItem(brandKitAsset!!)
        } else if (
            placeholders.editable &&
            (brandKitAsset == null || placeholders.brandKitContext.hasItems())
        ) {
            holder.showEditor(v, key, brandKitAsset)
        } else if (
            brandKitAsset != null &&
            placeholders.mediaPickingFlow != null
        ) {
            placeholders.selectItemWithFlow(brandKitAsset, placeholders.mediaPickingFlow!!)
        } else {
            // Fallback: posts the asset, which may be null, with the screen name and the context.
            Event(
                "cmdBrandKitElementSelected",
                FragmentUtils.getScreenName(placeholders),
                data = brandKitAsset,
                brandKitContext = placeholders.brandKitContext
            ).post(0L)
        }
    }
}
