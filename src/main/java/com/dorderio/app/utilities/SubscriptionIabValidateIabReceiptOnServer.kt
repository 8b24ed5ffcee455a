/*
 * Handles the server's reply to a receipt validation. Every reply first gives its code and data to
 * the subscription helper and refreshes subscription state. Codes below 300 clear the pending
 * purchase. A cancelled order then finishes the flow; otherwise the pro check, an unlock result
 * handler and the acknowledge action go to runIfAllowedOrAlert. Other codes branch in a fixed
 * order: account hold on 402, a screen that is not yet visible, a subscription conflict on 409, an
 * older purchase with 400, and then a generic error with a retry.
 */
package com.dorderio.app.utilities

import analytics.Analytics

import com.dorderio.app.utilities.getPrefs
import base.getStringSet
import base.putStringSet
import plans.hasPlan as isOfType
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import app.networkcheck.ApiResponse
import util.logIf
import util.warn

class SubscriptionIabValidateIabReceiptOnServer(
    private val purchase: Purchase,
    private val productDetails: SkuDetails?,
    private val iab: SubscriptionIab,
    private val cancelled: Boolean,
    private val isSubscription: Boolean,
    private val justPurchased: Boolean
) : (ApiResponse<*>) -> Unit
{
    override fun invoke(response: ApiResponse<*>) {
        iab.onBillingError(response.code)
        iab.setPurchaseData(response.data)
        iab.refreshSubscriptionState()

        // Every code under 300 counts as success; for example, 200 and 204 both return after this
        // branch.
        if (response.code < 300) {
            logIf("${iab.logName} purchase validation successful" + if (cancelled) ", but order was cancelled" else "")
            iab.processPurchase(null)

            if (cancelled) {
                iab.finishPurchaseFlow()
            } else {
                iab.activity.runIfAllowedOrAlert(
                    SubscriptionIabHasProPurchaseCheck(purchase),
                    SubscriptionIabValidateReceiptUnlockResultHandler(iab, purchase, productDetails, justPurchased, response, cancelled),
                    SubscriptionIabAcknowledgeAction(iab, purchase)
                )
            }

            return
        }
        else if (response.code == 402)
            warn("${iab.logName} purchase expired")

        // A cancelled order is passed on only for 409; for example, a cancelled order with 402
        // skips this call.
        if (!cancelled || response.code == 409) iab.processPurchase(purchase)

        // An account hold needs all three conditions: 402, plan type 2 according to hasPlan, and
        // auto-renew still on. Otherwise the later branches are tried.
        if (response.code == 402 && isOfType(2, purchase) && purchase.isAutoRenewing) {
            // An order ID already in the set is only logged, so the analytics event and the
            // preference write happen only the first time that order is seen.
            if (iab.accountHoldOrderIds.contains(purchase.orderId))
                logIf("Account hold still present")
            else {
                Analytics.logEvent("Account hold detected", mapOf("telltale" to "payment_required"))

                iab.accountHoldOrderIds += purchase.orderId
                // The in-memory set is updated first, and then the whole set is written to
                // userPrefs.
                userPrefs.putStringSet("prefsKeyAccountHoldOrderIds", iab.accountHoldOrderIds)
            }

            // The first SKU of the purchase is preferred, with the product details SKU as a
            // fallback. If neither exists, the method returns without opening the payment page.
            val sku = purchase.skus.firstOrNull() ?: productDetails?.sku ?: return
            iab.activity?.let { activity ->
                activity.openPaymentPage(sku)
            }
        } else if (iab.screenFragment.let { it != null && !it.isUserVisible }) {
            logIf("${iab.logName} purchase failed and screen is not yet visible")
            iab.activity.showOnlineCheckToast()
        } else if (isSubscription && response.code == 409) {
            logIf("${iab.logName} purchase conflict")
            iab.showAccountConflictDialog(purchase)
            // Only a purchase made just now adds its order ID to the foreign-order set; a conflict
            // on an older purchase only shows the dialog.
            if (justPurchased) {
                val prefs = userPrefs
                prefs.putStringSet("prefsKeyForeignOrderIds", prefs.getStringSet("prefsKeyForeignOrderIds") + purchase.orderId)
            }
        } else if (!justPurchased && response.code == 400) {
            logIf("${iab.logName} old purchase bad request, permanently disabling purchase device wide")
            // If purchasesToReplace is null, it stays null.
            iab.purchasesToReplace = iab.purchasesToReplace?.minus(purchase)
            getPrefs(null).putStringSet("prefsKeyInvalidOrderIds", getPrefs(null).getStringSet("prefsKeyInvalidOrderIds") + purchase.orderId)
            iab.processPurchase(null)
        } else {
            // Covers every other case, for example 500, or 400 on a purchase made just now. The
            // retry runs validation again with the same arguments.
            iab.showValidationErrorWithDefaults(
                purchase,
                productDetails,
                justPurchased,
                response,
                SubscriptionIabValidateReceiptFallbackRetry(iab, purchase, productDetails, cancelled, justPurchased)
            )
        }
    }
}
