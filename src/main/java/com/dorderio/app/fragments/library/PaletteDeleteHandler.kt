/*
 * Handles the response to deleting a palette. A 204 reply removes it from the context's palette
 * list, posts an update event marked as deleted and refreshes the list; any other code only stops
 * the progress display.
 */
package com.dorderio.app.fragments.library

import app.networkcheck.ApiResponse
import app.model.BrandKitAsset
import com.dorderio.app.model.BrandKitPalette
import com.dorderio.app.model.Event
import com.dorderio.app.model.getBrandKitPalettes

class PaletteDeleteHandler(
    private val context: BrandKitContext,
    private val palette: BrandKitPalette,
    private val holder: BrandKitElementsWithPlaceholders<BrandKitAsset>.PalettesViewHolder,
    private val placeholders: BrandKitElementsWithPlaceholders<BrandKitAsset>
) : (ApiResponse<*>) -> Unit {
    override fun invoke(response: ApiResponse<*>) {
        // Only 204 counts as success, so even a 200 with a body takes the failure path.
        if (response.code == 204) {
            getBrandKitPalettes(context)?.remove(palette)

            Event("cmdBrandKitPaletteUpdated", item = palette, changedOrDeleted = true).post(0L)
            holder.refreshList()
        } else {
            placeholders.setNoContent(false)
            holder.setProgressShown(false, false)
        }
    }
}
