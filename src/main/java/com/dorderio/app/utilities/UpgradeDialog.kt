/*
 * Fills in the upgrade offer alert: OK confirms the upgrade for the product, and the skip-offer
 * button cancels it through the helper.
 */
package com.dorderio.app.utilities

import org.jetbrains.anko.AlertBuilder
import com.dorderio.certificates.R

internal class UpgradeDialog(private val subscriptionIab: SubscriptionIab, private val product: String) : (AlertBuilder<*>) -> Unit {
    override fun invoke(it: AlertBuilder<*>) {
        it.positiveButton(android.R.string.ok, SubscriptionIabUpgradeConfirmAction(subscriptionIab, product))
        it.negativeButton(R.string.skip_offer, SubscriptionIabUpgradeCancelAction(subscriptionIab))
    }
}
