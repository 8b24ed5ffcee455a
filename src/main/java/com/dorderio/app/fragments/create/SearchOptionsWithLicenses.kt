/*
 * Turns a brand kit asset into StockMedia and attaches the source asset to the result.
 */
package com.dorderio.app.fragments.create

import com.dorderio.app.model.StockMedia
import app.model.BrandKitAsset

object SearchOptionsWithLicenses : (BrandKitAsset) -> StockMedia {
    override fun invoke(licensedAsset: BrandKitAsset): StockMedia {
        val media = licensedAsset.toMedia()
        media.asset = licensedAsset
        return media
    }
}
