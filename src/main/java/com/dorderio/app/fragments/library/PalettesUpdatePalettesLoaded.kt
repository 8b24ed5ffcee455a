/*
 * Completion for the palettes load, the counterpart of the colors callback. It marks
 * palettesLoaded, sets the shared error flag on false, and asks the holder to check both flags.
 */
package com.dorderio.app.fragments.library

import app.model.BrandKitAsset
import kotlin.jvm.internal.Ref

/**
 * The constructor takes palettesLoaded before colorsLoaded, the reverse of the colors callback,
 * while checkLoaded receives them colors first.
 */
internal class PalettesUpdatePalettesLoaded(
    private val error: Ref.BooleanRef,
    private val palettesLoaded: Ref.BooleanRef,
    private val colorsLoaded: Ref.BooleanRef,
    private val holder: BrandKitElementsWithPlaceholders<BrandKitAsset>.PalettesViewHolder,
    private val placeholders: BrandKitElementsWithPlaceholders<BrandKitAsset>
) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        if (!it)
            error.element = true

        palettesLoaded.element = true
        holder.checkLoaded(colorsLoaded, palettesLoaded, error, placeholders)
    }
}
