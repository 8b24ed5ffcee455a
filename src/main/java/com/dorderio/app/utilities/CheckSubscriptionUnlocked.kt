/*
 * Callback that receives whether a subscription check reported an unlock. It then decides whether
 * to run the wrapped purchase action or to stop the purchase flow.
 */
package com.dorderio.app.utilities

import com.dorderio.core.util.Logger2
import com.dorderio.core.util.unlockOrientation

internal class CheckSubscriptionUnlocked(private val subscriptionIab: SubscriptionIab, private val action: () -> Unit): (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        // A true result also stores flavor on the helper before the branches below read its state.
        if (it) {
            subscriptionIab.flavor = flavor
        }
        // Unlocked counts only while a check is pending. Cancelled orders are tested before
        // account-hold orders, and either one still runs the action.
        val unlocked = it && subscriptionIab.isCheckPending

        when {
            unlocked && subscriptionIab.cancelledOrderIds.isNotEmpty() -> {
                Logger2.log(subscriptionIab.logName + " check subscription cancelled, executing action")
                action()
            }
            unlocked && subscriptionIab.accountHoldOrderIds.isNotEmpty() -> {
                Logger2.log(subscriptionIab.logName + " check account hold, executing action")
                action()
            }
            unlocked -> {
                Logger2.log(subscriptionIab.logName + " check already unlocked, cancelling action")
                subscriptionIab.activity.unlockOrientation()
                subscriptionIab.finishWithStatus(true)
            }
            // This branch is reached only when not unlocked. If the activity shows the offline
            // toast, the flow ends; otherwise the action runs.
            subscriptionIab.activity.showOnlineCheckToast() -> {
                Logger2.log(subscriptionIab.logName + " check no connection, cancelling action")
                subscriptionIab.finishPurchaseFlow()
            }
            else -> {
                Logger2.log(subscriptionIab.logName + " check locked, executing action")
                action()
            }
        }
    }
}
