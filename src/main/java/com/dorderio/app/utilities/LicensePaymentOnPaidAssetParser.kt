/*
 * Turns one JSON asset entry into a brand kit asset, and takes its entries from the matching
 * license of the shared LicensePayment.
 */
package com.dorderio.app.utilities

import com.dorderio.app.fragments.library.BrandKitAssetType
import app.model.BrandKitAsset
import org.json.JSONObject

/**
 * Builds a brand kit asset from one JSON entry. Returns null when the "type" value is not a known
 * asset type. A missing "type" key throws.
 */
private class LicensePaymentOnPaidAssetParser(val payment: LicensePayment) : (JSONObject) -> BrandKitAsset? {
    /**
     * The license lookup runs inside apply, after createAsset, because it matches on the new
     * asset's licenseId. An unknown type skips both steps.
     */
    override fun invoke(joAsset: JSONObject) = BrandKitAssetType.parse(joAsset.getString("type"))?.createAsset(joAsset, true)?.apply {
        // Copies the versions of the license whose id matches this asset. With no match, entries
        // becomes null.
        entries = payment.licenses.find { it.licenseId == licenseId }?.versions
    }
}
