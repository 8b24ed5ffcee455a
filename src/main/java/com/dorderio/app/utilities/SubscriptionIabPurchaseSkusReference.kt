/*
 * Function object that returns the SKU list of a given purchase.
 */
package com.dorderio.app.utilities

import com.android.billingclient.api.Purchase

object SubscriptionIabPurchaseSkusReference : (Purchase) -> ArrayList<String> {
    override fun invoke(purchase: Purchase) = purchase.skus
}
