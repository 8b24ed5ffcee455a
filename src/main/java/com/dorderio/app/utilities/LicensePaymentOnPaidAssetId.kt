/*
 * Turns a brand kit asset into the string form of its id.
 */
package com.dorderio.app.utilities

import app.model.BrandKitAsset

/**
 * Maps an asset to its id as a string, for example to join or compare ids.
 */
private object LicensePaymentOnPaidAssetId : (BrandKitAsset) -> String {
    override fun invoke(asset: BrandKitAsset) = asset.id.toString()
}
