/*
 * Adds two buttons to an alert builder. The positive button re-runs the unlock for the product
 * through UnlockRetryAction. The neutral button is labelled with the support address and hands the
 * original response to UnlockFromOtherPaymentMethodCancelled.
 */
package com.dorderio.app.utilities

import app.billing2.Defaults

import resources.getString
import org.jetbrains.anko.AlertBuilder
import com.dorderio.certificates.R
import app.networkcheck.ApiResponse

class SubscriptionIabUnlockFromOtherPaymentMethodAlert(
    private val iab: SubscriptionIab,
    private val product: String,
    private val result: ApiResponse<*>,
) : (AlertBuilder<*>) -> Unit
{
    @Suppress("UNCHECKED_CAST")
    override fun invoke(builder: AlertBuilder<*>) {
        builder.positiveButton(R.string.retry, UnlockRetryAction(iab, product))
        // The cast only adapts the generic type for the callee; because of erasure it cannot fail
        // at runtime.
        builder.neutralPressed(R.string.contact_s.getString(Defaults.supportEmail), UnlockFromOtherPaymentMethodCancelled(iab, result as ApiResponse<Any>))
    }
}
