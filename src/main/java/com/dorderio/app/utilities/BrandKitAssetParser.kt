/*
 * Looks up the asset kind from the object's "type" string and builds a BrandKitAsset from the same
 * object, or yields null when the kind is unrecognised.
 */
package com.dorderio.app.utilities

import com.dorderio.app.fragments.library.BrandKitAssetType
import app.model.BrandKitAsset
import org.json.JSONObject

object BrandKitAssetParser : (JSONObject) -> BrandKitAsset? {
    override fun invoke(joAsset: JSONObject) = BrandKitAssetType.parse(joAsset.getString("type"))
        ?.createAsset(joAsset, true)
}
