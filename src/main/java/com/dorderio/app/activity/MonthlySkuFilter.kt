/*
 * Keeps only SKU details whose sku string appears in the given monthly list.
 */
package com.dorderio.app.activity

import com.android.billingclient.api.SkuDetails

internal class MonthlySkuFilter(private val monthlySkus: ArrayList<String>): (SkuDetails) -> Boolean {
    override fun invoke(skuDetails: SkuDetails) = skuDetails.sku in monthlySkus
}
