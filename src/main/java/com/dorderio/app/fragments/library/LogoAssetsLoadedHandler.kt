/*
 * Completes a folder load for the logos or icons holder. It records failure, marks folders loaded
 * and asks the holder whether all loading is done. The Ref flags are shared with the handler's
 * creator, so the logos side sees these updates.
 */
package com.dorderio.app.fragments.library

import kotlin.jvm.internal.Ref
import app.model.BrandKitAsset
import com.dorderio.app.model.BrandKitImage

class LogoAssetsLoadedHandler(
    val holder: BrandKitElementsWithPlaceholders<*>.LogosOrIconsViewHolder,
    val placeholders: BrandKitElementsWithPlaceholders<*>,
    val assets: MutableMap<BrandKitAssetType, MutableList<BrandKitImage>?>,
    val error: Ref.BooleanRef,
    val foldersLoaded: Ref.BooleanRef,
    val logosLoaded: Ref.BooleanRef
) : (Boolean) -> Unit {

    override fun invoke(success: Boolean) {
        if (!success)
            // Failure sticks, because a later success never clears the flag.
            error.element = true

        // Set on failure too, so the completion check is never left waiting on folders.
        foldersLoaded.element = true
        holder.checkLoadingComplete(placeholders, assets, foldersLoaded, logosLoaded, error)
    }

}
