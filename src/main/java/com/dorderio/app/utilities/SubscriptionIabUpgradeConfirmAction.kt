/*
 * Dialog callback for the upgrade path. It stores a launcher for the current activity class in
 * Dorderio.activityCallback and turns on debugEnabled. It then closes the feedback form and starts
 * LandingActivity with request code 1122.
 */
package com.dorderio.app.utilities

import android.content.DialogInterface
import com.dorderio.app.Dorderio
import com.dorderio.app.LandingActivity
import util.startActivityWithArgs

class SubscriptionIabUpgradeConfirmAction(
    private val iab: SubscriptionIab,
    private val product: String
) : (DialogInterface) -> Unit
{
    override fun invoke(d: DialogInterface) {
        val iabClass = iab.activity?.javaClass

        Dorderio.activityCallback = SubscriptionIabUpgradeActivityLauncher(iabClass, iab, product)
        Dorderio.debugEnabled = true
        iab.closeFeedbackForm()
        iab.activity?.startActivityWithArgs(
            LandingActivity::class.java,
            1122,
            "UPGRADE_FLOW" to isUpgradeFlow,
            "REDIRECT_FROM_GUEST_MODE" to true
        )
    }
}
