/*
 * Maps a brand kit asset to its JSON object by returning its jo field.
 */
package com.dorderio.app.activity.main

import app.model.BrandKitAsset
import org.json.JSONObject

internal object BrandKitAssetJson : (BrandKitAsset) -> JSONObject {
    override fun invoke(asset: BrandKitAsset) = asset.jo
}
