/*
 * Lists the actions a user can take toward credits, each with a label resource and the action keys
 * it owns. Stored actions under "prefsKeyAvailableActions" link to constants by key:
 * getAvailableCredits sums the funding of matching actions that have uses left, and
 * getNextAvailable picks the first constant whose last key has uses left. Running a constant goes
 * through onExecute; the setup constants first call openIfLocked, which hands off to another app
 * when incentives aren't supported here.
 */
package com.dorderio.app.model

import com.dorderio.core.util.withArgs
import app.search.FragmentUtils.Companion.setUniqueIdentifier as setCallerId
import com.dorderio.app.DialogScreen
import com.dorderio.app.Screen
import com.dorderio.app.activity.AccountSetupActivity
import com.dorderio.app.utilities.App
import com.dorderio.app.utilities.withUserDetails
import com.dorderio.app.utilities.hasUnlimitedCredits
import com.dorderio.app.utilities.hidesAccountSetup
import com.dorderio.app.utilities.hidesCredits
import com.dorderio.app.utilities.isCreditPurchaseDisabled
import com.dorderio.app.utilities.isSatelliteApp
import com.dorderio.app.utilities.isWhiteLabelApp
import com.dorderio.app.utilities.openCreditPurchase
import com.dorderio.app.utilities.openInApp
import com.dorderio.app.utilities.refreshUser
import com.dorderio.app.utilities.showConnectionError
import com.dorderio.app.utilities.skipsAccountUpdate
import com.dorderio.app.utilities.supportsIncentives
import com.dorderio.app.utilities.updateAccount
import com.dorderio.app.utilities.updateCredits
import com.dorderio.certificates.R
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.util.toKey
import com.dorderio.core.util.toast
import app.model.IncentiveCredit
import app.model.ItemListTypeToken
import helpers.launchActivity
import extensions.getFlag
import com.dorderio.core.util.getJson
import com.dorderio.app.utilities.prefs

enum class Incentive(open val actionTextId: Int, val keys: Array<String>) {
    SETUP(R.string.set_up_your_account, arrayOf("welcome", "some_user_details", "all_user_details")) {
        // In satellite or white-label apps the label switches to the other account string; the
        // three setup constants share this rule.
        override val actionTextId: Int
            get() = if (!isSatelliteApp() && !isWhiteLabelApp()) super.actionTextId
                    else R.string.set_up_your_dorderio_account

        override fun onExecute(activity: ToolbarActivity, callerId: Int, userInitiated: Boolean) {
            // openIfLocked returns true only after opening the other app, so account setup
            // launches only where incentives are supported.
            if (!openIfLocked(activity))
                activity.withUserDetails { launchActivity(activity, AccountSetupActivity::class.java) }
        }
    },
    SETUP_START(R.string.set_up_your_account, arrayOf("some_user_details", "all_user_details")) {
        override val actionTextId: Int
            get() = if (!isSatelliteApp() && !isWhiteLabelApp()) super.actionTextId
                    else R.string.set_up_your_dorderio_account

        override fun onExecute(activity: ToolbarActivity, callerId: Int, userInitiated: Boolean) {
            if (!openIfLocked(activity))
                activity.withUserDetails { launchActivity(activity, AccountSetupActivity::class.java) }
        }
    },
    SETUP_FINISH(R.string.finish_setting_up_your_account, arrayOf("all_user_details")) {
        override val actionTextId: Int
            get() = if (!isSatelliteApp() && !isWhiteLabelApp()) super.actionTextId
                    else R.string.set_up_your_dorderio_account

        override fun onExecute(activity: ToolbarActivity, callerId: Int, userInitiated: Boolean) {
            if (!openIfLocked(activity)) {
                activity.withUserDetails {
                    // The first value under "dorderio_general_use" picks the screen: the personal
                    // key leads to projects setup, and any other value or none leads to business
                    // setup.
                    val userType = it["dorderio_general_use"]?.firstOrNull()
                    val intent = when (userType) {
                        toKey(UserType.PERSONAL) -> Screen.SETUP_PROJECTS.createIntent()
                        else -> Screen.SETUP_BUSINESS.createIntent()
                    }

                    // The screen's intent is kept, but its target class is set to
                    // AccountSetupActivity.
                    activity.startActivity(intent.setClass(activity, AccountSetupActivity::class.java))
                }
            }
        }
    },
    VALIDATE(R.string.validate_your_email, arrayOf("email_validation")) {
        override fun onExecute(activity: ToolbarActivity, callerId: Int, userInitiated: Boolean) {
            // Shared by both success paths below: consumes this incentive's credit, refreshes
            // account and credits unless updates are skipped, and posts an event carrying
            // callerId.
            val onValidated = {
                IncentiveCredit.IncentiveCreditStore.useCredit(this)
                if (!skipsAccountUpdate()) {
                    activity.updateAccount()
                    activity.updateCredits()
                }

                toast(activity, R.string.validation_success)
                Event("cmdEmailValidated", callerId).post(0L)
            }

            if (prefs().getFlag("validated")) {
                onValidated()
            } else {
                activity.showOrUpdateProgress(R.string.processing)

                activity.refreshUser { success ->
                    if (activity.isRunning) {
                        if (!success) {
                            activity.showConnectionError()
                        } else if (prefs().getFlag("validated")) {
                            onValidated()
                        } else {
                            val fragment = DialogScreen.SETUP_EMAIL_VALIDATION.create()
                            withArgs(fragment, "argPdfFlow" to true)
                            setCallerId(fragment, callerId.toLong())
                            activity.show(fragment, false)
                        }
                    }
                }
            }
        }
    },
    BUY_CREDITS(R.string.buy_credits, emptyArray()) {
        private val rewardCredit = 10
        // Reports a fixed 10 instead of the stored sum, which would be 0 here because keys is
        // empty.
        override fun getAvailableCredits() = rewardCredit
        override fun onExecute(activity: ToolbarActivity, callerId: Int, userInitiated: Boolean) { activity.openCreditPurchase("More credit") }
    }
    ;

    /**
     * @return true iff the [Incentive] is still locked
     */
    fun openIfLocked(activity: ToolbarActivity): Boolean {
        // Whenever incentives aren't supported, the also block opens the other app at "incentive/"
        // plus this constant's key before the result is negated.
        return !supportsIncentives().also {
            if (!it)
                activity.openInApp(App.DORDERIO, "incentive/${toKey(this)}")
        }
    }

    abstract fun onExecute(activity: ToolbarActivity, callerId: Int = 0, userInitiated: Boolean = false)
    /**
     * Example: SETUP with stored actions welcome, funding 5 with 1 use left, and all_user_details,
     * funding 10 with 0 uses left, gives 5.
     */
    open fun getAvailableCredits() = prefs().getJson("prefsKeyAvailableActions", ItemListTypeToken()).map {
        if (it.key in keys && it.usesLeft > 0) it.fundingAmount else 0
    }.sum()

    companion object {
        /**
         * Runs [incentive] for a tap of the user in [activity].
         */
        @JvmStatic
        fun execute(incentive: Incentive, activity: ToolbarActivity) =
            incentive.onExecute(activity, userInitiated = true)

        fun getNextAvailable(): Incentive? {
            val consumables = prefs().getJson("prefsKeyAvailableActions", ItemListTypeToken())
            // Only each constant's last key is checked, so constants sharing a last key resolve to
            // the earliest declared; setup constants are dropped when account setup is hidden.
            val incentives = Incentive.values().filter {
                (!hidesAccountSetup() || !it.name.startsWith("SETUP")) && consumables.any { c -> c.key == it.keys.lastOrNull() && c.usesLeft > 0 }
            }

            return incentives.firstOrNull()
                    ?: if (hasUnlimitedCredits() || (isSatelliteApp() && hidesCredits()) || isCreditPurchaseDisabled()) null
                    else Incentive.BUY_CREDITS
        }
    }
}
