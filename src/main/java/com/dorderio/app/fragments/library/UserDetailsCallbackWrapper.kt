/*
 * Adapts a details response to a callback that takes only the details, then clears the holder's
 * progress flag.
 */
package com.dorderio.app.fragments.library

import app.model.BrandKitAsset
import app.networkcheck.ApiResponse

class UserDetailsCallbackWrapper(
    val callback: (Map<String, List<String>>) -> Unit,
    val holder: BrandKitElementsWithPlaceholders<BrandKitAsset>.FieldsViewHolder
) : (ApiResponse<*>, Map<String, List<String>>?) -> Unit {
    override fun invoke(result: ApiResponse<*>, details: Map<String, List<String>>?) {
        // A null details map throws here, before progressShown is cleared.
        callback(details!!)

        holder.progressShown = false
    }

}
