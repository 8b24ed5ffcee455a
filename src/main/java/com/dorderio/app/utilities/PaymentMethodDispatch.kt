/*
 * Deferred handler that carries out the chosen payment method for a product, either right away or
 * after the billing helper's setup.
 */
package com.dorderio.app.utilities

import com.dorderio.app.model.PaymentMethod
import com.dorderio.core.util.Logger2

internal class PaymentMethodDispatch(
    private val paymentMethod: PaymentMethod,
    private val subscriptionIab: SubscriptionIab,
    private val product: String
) : () -> Unit {
    companion object {

        fun handleMethod(method: PaymentMethod, subscriptionIab: SubscriptionIab, product: String) {
            // Every method but GOOGLE first clears progress. The fragment's progress dialog is
            // dismissed if a fragment exists, else the activity's dialog.
            if (method != PaymentMethod.GOOGLE) {
                Logger2.log(subscriptionIab.logName + " dismissProgress")

                subscriptionIab.run {
                    dismissProgress()
                    (screenFragment?.dismissProgressDialog()) ?: activity?.dismissDialog()
                }
            }

            when (method) {
                PaymentMethod.GOOGLE, PaymentMethod.GOOGLE_PAY -> subscriptionIab.payWithGoogle(product)
                // CARD only records the product as orderId, and other methods fall through to no
                // action.
                PaymentMethod.CARD -> subscriptionIab.orderId = product
                else -> Unit
            }
        }
    }

    override fun invoke() {
        // A ready helper with no active purchase flow defers handling to runAfterSetup; otherwise
        // the method is handled immediately.
        if (subscriptionIab.requireBillingHelper.isReady && !subscriptionIab.isPurchaseFlowActive) {
            subscriptionIab.runAfterSetup { handleMethod(paymentMethod, subscriptionIab, product) }
        } else {
            handleMethod(paymentMethod, subscriptionIab, product)
        }
    }
}
