/*
 * Handles the server response to adding a color. A response body becomes a new BrandKitColor
 * inserted at the front of the palette's colors, or of the context's sections list when there is
 * no palette, and the list is then redrawn.
 */
package com.dorderio.app.fragments.library

import app.networkcheck.ApiResponse
import app.model.BrandKitAsset
import app.model.BrandKitColor
import com.dorderio.app.model.BrandKitPalette
import com.dorderio.app.model.getBrandKitSections

internal class PaletteAddHandler(
    private val palette: BrandKitPalette?,
    private val placeholders: BrandKitElementsWithPlaceholders<BrandKitAsset>,
    private val holder: BrandKitElementsWithPlaceholders<BrandKitAsset>.PalettesViewHolder
) : (ApiResponse<*>) -> Unit {
    override fun invoke(response: ApiResponse<*>) {
        response.body?.let { result ->
            val newColor = BrandKitColor(result)

            newColor.justCreated = true
            // Without a palette the color gets id 0L.
            newColor.paletteId = palette?.paletteId ?: 0L

            (palette?.colors ?: getBrandKitSections(placeholders.brandKitContext))?.add(0, newColor)

            holder.refreshList()
        } ?: run {
            placeholders.setNoContent(false)
            holder.setProgressShown(false, false)
        }
    }
}
