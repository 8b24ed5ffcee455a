/*
 * Ends the loading state after a see-all load. On success the palettes section is expanded;
 * otherwise the placeholders' no-content state is updated.
 */
package com.dorderio.app.fragments.library

import app.model.BrandKitAsset

internal class PaletteSeeAllResultHandler(
    private val holder: BrandKitElementsWithPlaceholders<BrandKitAsset>.PalettesViewHolder,
    private val placeholders: BrandKitElementsWithPlaceholders<BrandKitAsset>
) : (Boolean) -> Unit {
    override fun invoke(success: Boolean) {
        holder.setProgressShown(false, false)

        if (success)
            holder.setExpanded(true)
        else
            placeholders.setNoContent(false)
    }
}
