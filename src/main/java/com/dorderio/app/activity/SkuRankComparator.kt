/*
 * Orders SKU details by their sku's position in the list. SKUs missing from the list get index -1,
 * so they sort before every listed one.
 */
package com.dorderio.app.activity

import com.android.billingclient.api.SkuDetails

class SkuRankComparator(private val list: ArrayList<String>) : Comparator<SkuDetails> {
    override fun compare(o1: SkuDetails, o2: SkuDetails): Int {
        val i1 = list.indexOf(o1.sku)
        val i2 = list.indexOf(o2.sku)

        return compareValues(i1, i2)
    }
}
