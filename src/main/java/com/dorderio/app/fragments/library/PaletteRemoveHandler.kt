/*
 * Handles the response to removing a color. On a 204 reply it takes the color out of the palette's
 * colors, or out of the context's sections list when the palette is null, and refreshes the list.
 */
package com.dorderio.app.fragments.library

import app.networkcheck.ApiResponse
import app.model.BrandKitAsset
import app.model.BrandKitColor
import com.dorderio.app.model.BrandKitPalette
import com.dorderio.app.model.getBrandKitSections

internal class PaletteRemoveHandler(
    private val palette: BrandKitPalette?,
    private val color: BrandKitColor,
    private val placeholders: BrandKitElementsWithPlaceholders<BrandKitAsset>,
    private val holder: BrandKitElementsWithPlaceholders<BrandKitAsset>.PalettesViewHolder
) : (ApiResponse<*>) -> Unit {
    override fun invoke(response: ApiResponse<*>) {
        if (response.code == 204) {
            (palette?.colors ?: getBrandKitSections(placeholders.brandKitContext))?.remove(color)

            holder.refreshList()
        } else {
            placeholders.setNoContent(false)
            holder.setProgressShown(false, false)
        }
    }
}
