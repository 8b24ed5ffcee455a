package com.dorderio.app.utilities

import com.android.billingclient.api.e

/**
 * Ignores the billing result and runs the follow-up, if any.
 */
class SubscriptionIabVerifyCallback(private val andDo: (() -> Unit)?) : (e) -> Unit
{
    override fun invoke(result: e) {
        andDo?.invoke()
    }
}
