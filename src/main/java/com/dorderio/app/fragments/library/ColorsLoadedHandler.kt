/*
 * Marks color loading as finished, using Ref flags shared with ContentLoadedHandler, and lets
 * checkCompletion judge whether both loads are done. A false result sets error, which is never
 * cleared here, so one failed load stays recorded.
 */
package com.dorderio.app.fragments.library

import app.model.BrandKitAsset
import kotlin.jvm.internal.Ref

internal class ColorsLoadedHandler(
    private val error: Ref.BooleanRef,
    private val colorsLoaded: Ref.BooleanRef,
    private val contentLoaded: Ref.BooleanRef,
    private val placeholders: BrandKitElementsWithPlaceholders<BrandKitAsset>,
    private val key: String,
    private val color: Int
) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        if (!(p1 as Boolean))
            error.element = true

        colorsLoaded.element = true

        BrandKitElementsWithPlaceholders.checkCompletion(contentLoaded, colorsLoaded, error, placeholders, key, color)
    }
}
