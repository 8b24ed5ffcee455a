/*
 * Deferred action that, when run, passes the licence-id-to-assets map, the asset list and the
 * request params to the payment's notifyLicensesUpdated.
 */
package com.dorderio.app.utilities

import app.model.BrandKitAsset
import org.json.JSONObject

internal class LicensePaymentLicensesUpdated(
    private val payment: LicensePayment,
    private val assetsByLicenseId: MutableMap<String, MutableSet<BrandKitAsset>?>,
    private val assets: List<BrandKitAsset>,
    private val joParams: JSONObject
) : () -> Unit {
    override fun invoke() = payment.notifyLicensesUpdated(assetsByLicenseId, assets, joParams)
}
