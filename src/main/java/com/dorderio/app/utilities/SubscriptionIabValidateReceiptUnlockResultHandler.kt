/*
 * Callback built by the success branch of receipt validation that receives a second API response.
 * It gives the purchase to processPurchase. It then shows a validation error built from both the
 * original validation response and this new result, with a retry that validates the receipt again.
 */
package com.dorderio.app.utilities

import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import app.networkcheck.ApiResponse

class SubscriptionIabValidateReceiptUnlockResultHandler(
    private val iab: SubscriptionIab,
    private val purchase: Purchase,
    private val productDetails: SkuDetails?,
    private val justPurchased: Boolean,
    private val response: ApiResponse<*>,
    private val cancelled: Boolean
) : (ApiResponse<*>) -> Unit
{
    @Suppress("UNCHECKED_CAST")
    override fun invoke(unlockResult: ApiResponse<*>) {
        iab.processPurchase(purchase)
        with(iab) {
            // showValidationError is called on the purchase inside with(iab), so it resolves as an
            // extension that the helper provides.
            purchase.showValidationError(
                productDetails,
                justPurchased,
                response as ApiResponse<Any>,
                unlockResult as ApiResponse<Any>,
                SubscriptionIabValidateReceiptRetry(iab, purchase, productDetails, cancelled, justPurchased)
            )
        }
    }
}
