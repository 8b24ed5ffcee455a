/*
 * Counterpart to ColorsLoadedHandler for content loading: a false result sets the shared error
 * flag without clearing it, and contentLoaded is marked. Whichever of the two loads ends last
 * gives checkCompletion both flags set.
 */
package com.dorderio.app.fragments.library

import app.model.BrandKitAsset
import kotlin.jvm.internal.Ref

internal class ContentLoadedHandler(
    private val error: Ref.BooleanRef,
    private val contentLoaded: Ref.BooleanRef,
    private val colorsLoaded: Ref.BooleanRef,
    private val placeholders: BrandKitElementsWithPlaceholders<BrandKitAsset>,
    private val key: String,
    private val color: Int
) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        if (!(p1 as Boolean))
            error.element = true

        contentLoaded.element = true

        BrandKitElementsWithPlaceholders.checkCompletion(contentLoaded, colorsLoaded, error, placeholders, key, color)
    }
}
