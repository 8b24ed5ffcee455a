/*
 * Keeps only SKU details whose sku string appears in the given weekly list.
 */
package com.dorderio.app.activity

import com.android.billingclient.api.SkuDetails

internal class WeeklySkuFilter(private val weeklySkus: ArrayList<String>): (SkuDetails) -> Boolean {
    override fun invoke(skuDetails: SkuDetails) = skuDetails.sku in weeklySkus
}
