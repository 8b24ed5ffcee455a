/*
 * Adjusts the payment settings for a user with an active subscription who has zero plan days left
 * and at least one workspace id. It removes the cancel-subscription entry and sets the plan
 * summary to the invited and pro plus strings, formatted with brackets.
 */
package com.dorderio.app.activity.main

import androidx.preference.Preference
import androidx.preference.PreferenceGroup
import com.dorderio.app.utilities.getPlanDaysLeft
import com.dorderio.app.utilities.getWorkspaceIds
import com.dorderio.certificates.R
import com.dorderio.core.util.logError
import app.util.formatString
import app.util.ThemeUtils.getString
class PaymentVisibility(
    private val payment: PreferenceGroup?,
    private val activity: SettingsActivity,
    private val cancelSubscription: Preference?,
    private val plan: Preference?
) : (Boolean, Int, List<*>) -> Unit {
    override fun invoke(
        hasActiveSubscription: Boolean,
        activeColor: Int,
        consumedPurchases: List<*>
    ) {
        if (hasActiveSubscription) {
            val daysLeft = getPlanDaysLeft()

            // Both conditions must hold. With days left above zero or no workspace ids, nothing
            // changes.
            if (daysLeft == 0L && getWorkspaceIds().isNotEmpty())
                try {
                    with(activity) { payment?.removePreferenceFrom(cancelSubscription) }

                    plan?.summary = formatString(R.string.s1_s2_in_brackets, getString(R.string.invited), getString(R.string.pro_plus))
                } catch (e: Throwable) {
                    logError(e)
                }
        }
    }
}
