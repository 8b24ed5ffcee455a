/*
 * Dialog handler for a failed unlock. It logs, opens the purchase support feedback form listing
 * all projects, fills that form from the server response, then finishes the activity.
 */
package com.dorderio.app.utilities

import android.content.DialogInterface
import com.dorderio.core.util.Logger2
import app.networkcheck.ApiResponse

internal class UnlockFromOtherPaymentMethodCancelled(private val subscriptionIab: SubscriptionIab, private val response: ApiResponse<Any>) : (DialogInterface) -> Unit {
    override fun invoke(it: DialogInterface) {
        Logger2.log(subscriptionIab.logName + " purchase cancelled, sending feedback")

        subscriptionIab.run {
            activity?.showFeedbackForm(
                Support.PURCHASE,
                showAllProjectsToAdd = true,
                populate = UnlockFromOtherPaymentMethodFeedback(subscriptionIab, response)
            )

            // This runs right after showFeedbackForm returns.
            activity?.finish()
        }
    }
}
