/*
 * Handles a failed user-details request by hiding progress and updating the error display
 * according to showErrorOnlyIfVisible.
 */
package com.dorderio.app.fragments.library

import app.model.BrandKitAsset
import app.networkcheck.ApiResponse

class UserDetailsHandler(
    val holder: BrandKitElementsWithPlaceholders<BrandKitAsset>.FieldsViewHolder,
    val showErrorOnlyIfVisible: Boolean,
    val placeholders: BrandKitElementsWithPlaceholders<BrandKitAsset>
) : (ApiResponse<*>) -> Unit {
    override fun invoke(result: ApiResponse<*>) {
        holder.progressShown = false

        // With the flag false, errors are always set shown. With it true, setErrorsShown(false)
        // runs only while errors are already shown.
        if (!showErrorOnlyIfVisible || placeholders.showErrors)
            placeholders.setErrorsShown(!showErrorOnlyIfVisible)
    }

}
