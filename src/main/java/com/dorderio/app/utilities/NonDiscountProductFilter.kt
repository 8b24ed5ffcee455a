/*
 * Keeps ids lacking "discount" in the pro-plus default flow, and otherwise keeps only ids
 * containing it.
 */
package com.dorderio.app.utilities

internal class NonDiscountProductFilter(private val subscriptionIab: SubscriptionIab) : (String) -> Boolean {
    override fun invoke(it: String) = it.contains("discount") != subscriptionIab.isProPlusFlowDefault
}
