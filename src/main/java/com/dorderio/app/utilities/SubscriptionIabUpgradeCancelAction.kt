/*
 * Dialog callback that finishes the subscription helper's activity, if it has one.
 */
package com.dorderio.app.utilities

import android.content.DialogInterface

class SubscriptionIabUpgradeCancelAction(
    private val iab: SubscriptionIab
) : (DialogInterface) -> Unit
{
    override fun invoke(d: DialogInterface) {
        iab.activity?.finish()
    }
}
