/*
 * Deferred action that, when invoked, builds a PaymentMethodDispatch for the payment method,
 * helper and product and runs it at once.
 */
package com.dorderio.app.utilities

import com.dorderio.app.model.PaymentMethod

class SubscriptionIabUpgradePaymentAction(
    private val paymentMethod: PaymentMethod,
    private val iab: SubscriptionIab,
    private val product: String
) : () -> Unit
{
    override fun invoke() {
        PaymentMethodDispatch(paymentMethod, iab, product)()
    }
}
