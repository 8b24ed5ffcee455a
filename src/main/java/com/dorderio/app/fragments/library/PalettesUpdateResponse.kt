/*
 * Handles the response to a color update. A non-null result copies the edited clone's color code
 * into the original color and redraws the holder. Otherwise the failure is reported with false and
 * the holder's progress is hidden.
 */
package com.dorderio.app.fragments.library

import app.networkcheck.ApiResponse
import app.model.BrandKitAsset
import app.model.BrandKitColor

internal class PalettesUpdateResponse(
    private val thisUpdate: BrandKitColor,
    private val clone: BrandKitColor,
    private val holder: BrandKitElementsWithPlaceholders<BrandKitAsset>.PalettesViewHolder,
    private val placeholders: BrandKitElementsWithPlaceholders<BrandKitAsset>
) : (ApiResponse<*>) -> Unit {
    override fun invoke(it: ApiResponse<*>) {
        if (it.result != null) {
            // The original is changed only after success, so a failed request leaves it unchanged.
            thisUpdate.colorCode = clone.colorCode
            holder.updateView()
        } else {
            placeholders.onRequestFailed(false)
            holder.setProgressShown(false, false)
        }
    }
}
