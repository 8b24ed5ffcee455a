/*
 * Validates a name for a new palette. If the name is non-empty, it builds the palette, shows
 * progress, logs an analytics event and posts the palette to the palette endpoint. The reply is
 * parsed into a BrandKitPalette, inserted first in the context's list and announced by an event.
 * The function returns null once the request is started, or a string resource id for an empty name
 * so the caller can show that message.
 */
package com.dorderio.app.fragments.library

import app.billing2.AnalyticsLogger
import app.model.BrandKitAsset
import com.dorderio.app.model.BrandKitPalette
import com.dorderio.app.model.Event
import com.dorderio.app.model.getBrandKitPalettes
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.utilities.jsonRequestBody
import com.dorderio.certificates.R
import app.resources.EnvironmentConfig

internal class PaletteSeeAllNameHandler(
    private val holder: BrandKitElementsWithPlaceholders<BrandKitAsset>.PalettesViewHolder,
    private val placeholders: BrandKitElementsWithPlaceholders<BrandKitAsset>
) : (String) -> Int? {
    override fun invoke(name: String): Int? {
        return if (name.isNotEmpty()) {
            BrandKitPalette().apply {
                // The order is one past the last palette's order, so a last order of 4 gives 5 and
                // an empty list gives 1.
                getBrandKitPalettes(placeholders.brandKitContext)?.let { palettes ->
                    order = (palettes.lastOrNull()?.order ?: 0) + 1
                } ?: run {
                    ordered = true
                }

                this.name = name
            }.let { palette ->
                holder.setProgressShown(true, false)

                AnalyticsLogger.logEvent("Add library palette", true, true)

                FirestarterK<Any?>(
                    placeholders.activity,
                    BrandKitAssetType.PALETTE.buildEndpoint(placeholders.brandKitContext.isCompany),
                    jsonRequestBody(palette.toJson()),
                    EnvironmentConfig.getApiUrl()
                ) { response ->
                    response.body?.let { raw ->
                        BrandKitPalette(raw).let { result ->
                            getBrandKitPalettes(placeholders.brandKitContext)?.add(0, result)
                            Event("cmdBrandKitPaletteUpdated", result).post(0L)

                            holder.refreshList()
                        }
                    } ?: run {
                        placeholders.setNoContent(false)
                        holder.setProgressShown(false, false)
                    }
                }

                null
            }
        } else {
            R.string.must_not_be_empty
        }
    }
}
