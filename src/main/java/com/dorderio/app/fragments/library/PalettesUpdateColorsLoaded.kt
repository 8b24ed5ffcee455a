/*
 * Completion for the colors load of a palettes update. It marks colors as loaded, records an error
 * on failure, and lets the holder check whether both loads are done.
 */
package com.dorderio.app.fragments.library

import app.model.BrandKitAsset
import kotlin.jvm.internal.Ref

internal class PalettesUpdateColorsLoaded(
    private val error: Ref.BooleanRef,
    private val colorsLoaded: Ref.BooleanRef,
    private val palettesLoaded: Ref.BooleanRef,
    private val holder: BrandKitElementsWithPlaceholders<BrandKitAsset>.PalettesViewHolder,
    private val placeholders: BrandKitElementsWithPlaceholders<BrandKitAsset>
) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        // A false result sets the shared error flag, but a true result never clears it, so one
        // failed load stays recorded.
        if (!it)
            error.element = true

        colorsLoaded.element = true
        holder.checkLoaded(colorsLoaded, palettesLoaded, error, placeholders)
    }
}
