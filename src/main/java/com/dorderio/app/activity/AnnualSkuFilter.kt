/*
 * Keeps only SKU details whose sku string appears in the given annual list.
 */
package com.dorderio.app.activity

import com.android.billingclient.api.SkuDetails

internal class AnnualSkuFilter(private val annualSkus: ArrayList<String>): (SkuDetails) -> Boolean {
    override fun invoke(skuDetails: SkuDetails) = skuDetails.sku in annualSkus
}
