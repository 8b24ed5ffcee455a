/*
 * Predicate matching stock media entries whose licenseId equals that of the given licensed item.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.StockMedia

class HandleLicensedItemMatcher(private val licensedItem: StockMedia) : (Map.Entry<String, StockMedia>) -> Boolean {
    override fun invoke(stockMedia: Map.Entry<String, StockMedia>) = stockMedia.value.licenseId == licensedItem.licenseId
}
