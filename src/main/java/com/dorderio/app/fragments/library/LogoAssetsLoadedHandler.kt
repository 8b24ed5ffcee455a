package com.dorderio.app.fragments.library

import kotlin.jvm.internal.Ref
import app.model.BrandKitAsset

/**
 * Marks folder loading done and lets the holder combine it with logo loading.
 */
class LogoAssetsLoadedHandler(
    val holder: BrandKitElementsWithPlaceholders<BrandKitAsset>.LogosOrIconsViewHolder,
    val placeholders: BrandKitElementsWithPlaceholders<BrandKitAsset>,
    val assets: MutableMap<String, BrandKitAsset>,
    val error: Ref.BooleanRef,
    val foldersLoaded: Ref.BooleanRef,
    val logosLoaded: Ref.BooleanRef
) : (Boolean) -> Unit {

    override fun invoke(success: Boolean) {
        if (!success)
            // Only ever set to true here, so an earlier failure is not cleared by a later success.
            error.element = true

        // Set even on failure, so finishLoading can still complete once logos are loaded.
        foldersLoaded.element = true
        holder.finishLoading(placeholders, assets, foldersLoaded, logosLoaded, error)
    }

}
