/*
 * Neutral-button handler that sends simple feedback tagged subscription_conflict, with the
 * purchase plus the helper's response code and server response.
 */
package com.dorderio.app.utilities

import android.content.DialogInterface
import com.android.billingclient.api.Purchase

internal class ConflictFeedback(private val subscriptionIab: SubscriptionIab, private val purchase: Purchase) : (DialogInterface) -> Unit {
    override fun invoke(it: DialogInterface) {
        subscriptionIab.run {
            sendFeedbackSimple(purchase, "subscription_conflict", responseCode, serverResponse)
        }
    }
}
