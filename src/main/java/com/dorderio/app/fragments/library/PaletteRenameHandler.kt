/*
 * Applies a palette rename once the server answers. A response body commits the new name locally,
 * posts an update event and refreshes the list; a missing body keeps the old name and clears the
 * progress state.
 */
package com.dorderio.app.fragments.library

import app.networkcheck.ApiResponse
import app.model.BrandKitAsset
import com.dorderio.app.model.BrandKitPalette
import com.dorderio.app.model.Event
import com.dorderio.app.widget.EditTextWithOnBack
import com.dorderio.core.util.setFocusableState

internal class PaletteRenameHandler(
    private val palette: BrandKitPalette,
    private val name: String,
    private val holder: BrandKitElementsWithPlaceholders<BrandKitAsset>.PalettesViewHolder,
    private val placeholders: BrandKitElementsWithPlaceholders<BrandKitAsset>,
    private val etName: EditTextWithOnBack
) : (ApiResponse<*>) -> Unit {
    override fun invoke(response: ApiResponse<*>) {
        if (response.body != null) {
            palette.name = name

            Event("cmdBrandKitPaletteUpdated", palette).post(0L)
            holder.refreshList()
        } else {
            placeholders.setNoContent(false)
            holder.setProgressShown(false, false)
        }

        // This runs after both branches, so the name field becomes focusable again whatever the
        // outcome.
        etName.setFocusableState(true)
    }
}
