/*
 * Routes view clicks by an integer action code and casts the untyped first and second values to
 * whatever that action expects. The actions cover the upgrade screen's plan buttons, a team
 * invite, leaving a search filter dialog for the upgrade flow, running an incentive from a setup
 * dialog, and cancelling a 3DS2 challenge.
 */
package app.listeners2

import android.content.DialogInterface
import android.view.View
import com.dorderio.app.activity.UpgradeActivity
import com.dorderio.app.activity.main.TeamActivity
import com.dorderio.app.fragments.create.SearchOptions
import com.dorderio.app.fragments.tour.SetupTemplatesUnlocked
import com.dorderio.app.model.Incentive
import com.dorderio.app.utilities.startUpgrade
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.util.dismissSafely
import com.stripe.android.stripe3ds2.views.ChallengeActivity
import kotlin.jvm.internal.Ref
import app.search.FragmentUtils

/**
 * first and second are unchecked; if they do not match action, the click throws a
 * ClassCastException.
 */
class DialogClickListener(val first: Any, val second: Any, val action: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (action) {
            0 -> {
                val activity = (first as UpgradeActivity)
                val bUpgradeAnnually = (second as View)

                // The first tap on the alternative plan only selects it, restyles this button
                // against the annual one and refreshes prices; a second tap buys, weekly or
                // monthly depending on weeklyPricing.
                if (!activity.alternativeSelected) {
                    activity.alternativeSelected = true
                    UpgradeActivity.updateBuyButtonStyle(v, true)
                    UpgradeActivity.updateBuyButtonStyle(bUpgradeAnnually, false)
                    UpgradeActivity.refreshPrices(activity)
                } else {
                    if (activity.weeklyPricing)
                        activity.subscribeWeekly()
                    else
                        activity.subscribeMonthly()
                }
            }
            1 -> (first as UpgradeActivity).subscribe((second as String))
            2 -> {
                val origin = (first as TeamActivity.AddUserViewHolder)
                origin.inviteClicked()
            }
            3 -> {
                // The dialog is held in an ObjectRef whose element may still be null, and in that
                // case dismissal is skipped.
                val filterDialog = (first as Ref.ObjectRef<*>)
                val searchOptions = (second as SearchOptions)
                (filterDialog.element as DialogInterface?)?.dismissSafely()
                searchOptions.hostActivity.startUpgrade("Use paid images or filters", false, true)
            }
            4 -> {
                val activity: ToolbarActivity? = FragmentUtils.getToolbarActivity(first as SetupTemplatesUnlocked)
                val incentive = (second as Incentive)
                activity?.let {
                    incentive.onExecute(it, userInitiated = true)
                }
                // The dialog is dismissed even when no toolbar activity was found and the
                // incentive never ran.
                first.dismiss()
            }

            // The 3DS2 challenge's cancel button: cancelling is the challenge screen's back action
            else -> (second as ChallengeActivity).onBackPressed()
        }
    }
}
