/*
 * Billing result callback that ignores the result and runs the optional follow-up action, if one
 * was given.
 */
package com.dorderio.app.utilities

import com.android.billingclient.api.BillingResult

class SubscriptionIabVerifyCallback(private val andDo: (() -> Unit)?) : (BillingResult) -> Unit
{
    override fun invoke(result: BillingResult) {
        andDo?.invoke()
    }
}
