/*
 * Handles a tap in a rate-app option list: the index picks a string resource, whose entry name is
 * logged and passed on as the reason. Crash reports open the live-bug feedback form, speed
 * complaints show the performance dialog, and every other option opens the unhappy feedback form.
 */
package com.dorderio.app.fragments.tour

import analytics.Analytics
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.dorderio.app.utilities.Support
import com.dorderio.app.utilities.showFeedbackForm
import com.dorderio.certificates.R
import com.dorderio.core.util.showAlertDialog
import org.jetbrains.anko.AlertBuilder

internal class RateAppOptionSelected(
    val options: List<Int>,
    val activity: FragmentActivity,
    val performanceDialogBuilder: AlertBuilder<AlertDialog>,
    val rateAppDialog: RateApp
) : (Int) -> Unit {
    override fun invoke(which: Int) {
        val stringOption = options[which]
        val option = activity.resources.getResourceEntryName(stringOption)
        // Logs which improvement the user asked for
        Analytics.logEvent("users_want_us_to", mapOf("action" to option))

        when (stringOption) {
            R.string.fix_crashes_or_errors -> {
                activity.showFeedbackForm(
                    Support.LIVE_BUG,
                    rateAppDialog.addScreenshot,
                    otherJsonData = RateAppLiveBugReason(option)
                )
            }
            R.string.make_it_faster -> performanceDialogBuilder.showAlertDialog()
            else -> {
                activity.showFeedbackForm(
                    Support.UNHAPPY,
                    rateAppDialog.addScreenshot && (which == 0 || which == options.lastIndex),
                    otherJsonData = RateAppUnhappyReason(option)
                )
            }
        }
    }
}
