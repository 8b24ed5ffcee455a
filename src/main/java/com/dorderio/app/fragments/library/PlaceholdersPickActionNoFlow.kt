/*
 * Simpler pick callback, without the context item checks or the media flow. After hiding progress
 * and storing the key, it applies a licensed asset. Otherwise it opens the editor when the list is
 * editable, and else does nothing.
 */
package com.dorderio.app.fragments.library

import android.view.View
import android.view.ViewGroup
import app.model.BrandKitAsset

internal class PlaceholdersPickActionNoFlow(
    private val holder: BrandKitElementsWithPlaceholders<BrandKitAsset>.PlaceholdersViewHolder,
    private val placeholders: BrandKitElementsWithPlaceholders<BrandKitAsset>,
    private val key: String,
    private val v: View
) : (BrandKitAsset?) -> Unit {
    override fun invoke(it: BrandKitAsset?) {
        holder.setProgressShown(false, false)
        placeholders.lastKey = key

        val brandKitAsset = holder.resolveItem(v as ViewGroup, key, it)

        // The test is false for a null asset or an empty licence.
        if (brandKitAsset?.licence.let { it != null && it.length() > 0 }) {
            holder.applySelection(v, key, brandKitAsset)
        } else if (placeholders.editable) {
            holder.showEditor(v, key, brandKitAsset)
        }
    }
}
