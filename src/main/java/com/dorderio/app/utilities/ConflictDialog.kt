/*
 * Fills in the subscription conflict alert. The OK button does nothing, and a neutral button
 * labelled with the support email sends conflict feedback for the given purchase.
 */
package com.dorderio.app.utilities

import app.billing2.Defaults
import app.util.ThemeUtils
import org.jetbrains.anko.AlertBuilder
import com.android.billingclient.api.Purchase
import com.dorderio.certificates.R

internal class ConflictDialog(private val subscriptionIab: SubscriptionIab, private val purchase: Purchase) : (AlertBuilder<*>) -> Unit {
    override fun invoke(it: AlertBuilder<*>) {
        it.positiveButton(android.R.string.ok, ConflictDialogIgnore)
        it.neutralPressed(ThemeUtils.formatString(R.string.contact_s, Defaults.supportEmail), ConflictFeedback(subscriptionIab, purchase))
    }
}
