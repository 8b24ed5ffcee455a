/*
 * Runs when the removal of a palette is confirmed. It shows the holder's progress, logs an
 * analytics event, then sends a DELETE request for the palette's id under the given endpoint to
 * the configured API URL. PaletteDeleteHandler gets the response, together with the same context,
 * palette, holder and placeholders.
 */
package com.dorderio.app.fragments.library

import android.content.DialogInterface
import app.billing2.AnalyticsLogger
import app.model.BrandKitAsset
import com.dorderio.app.model.BrandKitPalette
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.network.MethodType
import app.resources.EnvironmentConfig

internal class PalettesSetupRemoveConfirm(
    private val holder: BrandKitElementsWithPlaceholders<BrandKitAsset>.PalettesViewHolder,
    private val placeholders: BrandKitElementsWithPlaceholders<BrandKitAsset>,
    private val endpoint: String,
    private val palette: BrandKitPalette,
    private val context: BrandKitContext
) : (DialogInterface) -> Unit {
    override fun invoke(it: DialogInterface) {
        holder.setProgressShown(true, false)

        AnalyticsLogger.logEventSimple("Remove library palette", true, true)

        // The path is the endpoint, a slash and the palette id; for example, endpoint "palettes"
        // with id 7 gives "palettes/7".
        FirestarterK<Any?>(
            placeholders.activity,
            "$endpoint/${palette.paletteId}",
            env = EnvironmentConfig.getApiUrl(),
            method = MethodType.DELETE,
            completion = PaletteDeleteHandler(context, palette, holder, placeholders)
        )
    }
}
