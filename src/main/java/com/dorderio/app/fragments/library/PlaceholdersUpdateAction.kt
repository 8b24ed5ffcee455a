/*
 * Applies a loaded key-to-asset map to the holder: each view is resolved with its key's asset,
 * then the map updates the items. A null map means the request failed.
 */
package com.dorderio.app.fragments.library

import android.view.ViewGroup
import app.model.BrandKitAsset

internal class PlaceholdersUpdateAction(
    private val holder: BrandKitElementsWithPlaceholders<BrandKitAsset>.PlaceholdersViewHolder,
    private val placeholders: BrandKitElementsWithPlaceholders<BrandKitAsset>
) : (Map<String, BrandKitAsset>?) -> Unit {
    override fun invoke(it: Map<String, BrandKitAsset>?) {
        // Views are resolved even on failure, with null assets, before progress is hidden and the
        // failure is reported.
        for ((key, view: ViewGroup) in holder.views) {
            holder.resolveItem(view, key, it?.get(key))
        }

        if (it != null) {
            holder.updateItems(it)
        } else {
            holder.setProgressShown(false, false)
            placeholders.onRequestFailed(false)
        }
    }
}
