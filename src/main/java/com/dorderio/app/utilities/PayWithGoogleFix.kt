/*
 * Fix-button handler that opens network settings through the activity, and does nothing when
 * activity is null.
 */
package com.dorderio.app.utilities

import android.content.DialogInterface

internal class PayWithGoogleFix(private val subscriptionIab: SubscriptionIab) : (DialogInterface) -> Unit {
    override fun invoke(it: DialogInterface) {
        subscriptionIab.activity?.showNetworkSettings()
    }
}
