/*
 * Shows an account-setup dialog with how many premium templates the user's credit has unlocked,
 * and offers the next available incentive when there is one. initScreen reuses the cached
 * creditBalance when the screen is restored, and otherwise asks the activity for credit. The
 * result goes to showCredit, or to showConnectionError when the request fails. The refresh button
 * repeats the same request. showCredit closes the dialog when there is neither credit nor an
 * incentive to show.
 */
package com.dorderio.app.fragments.tour

import com.dorderio.app.utilities.showConnectionError
import android.os.Bundle
import android.view.View
import com.dorderio.app.DialogScreen
import com.dorderio.app.model.Incentive
import com.dorderio.app.utilities.creditBalance
import com.dorderio.app.utilities.requestCredit
import com.dorderio.app.utilities.userFirstName
import com.dorderio.certificates.R
import helpers.isAttached
import com.dorderio.core.util.toolbarActivity
import app.search.AppUtils.isOnline
import kotlinx.android.synthetic.main.dialog_setup_templates_unlocked.*
import app.setup.AccountSetupDialog
import app.setup.AccountSetupDialogFragment
import app.util.ThemeUtils.getQuantityString
import app.util.ThemeUtils.formatString
class SetupTemplatesUnlocked : AccountSetupDialogFragment() {

    override fun getDialogScreen() = DialogScreen.SETUP_TEMPLATES_UNLOCKED

    companion object {

        /**
         * Declared as an extension inside the companion, so callers in the class must qualify the
         * receiver as this@SetupTemplatesUnlocked. It swaps the progress view for an error text
         * and a refresh button.
         */
        fun SetupTemplatesUnlocked.showConnectionError() {
            // A failure that arrives after the dialog was detached has no views to show it in.
            if (!isAttached()) return
            setProgressVisibility(View.GONE)
            tvError.visibility = View.VISIBLE
            bRefresh.visibility = View.VISIBLE
            // When the device reports it is online, the generic failure text is shown; otherwise
            // the user is asked to check their connection.
            tvError.setText(if (isOnline(activity)) R.string.terrible_failure else R.string.please_check_your_connection)
        }
    }

    private var loaded = false

    fun showCredit(creditTotal: Int) {
        val incentive = Incentive.getNextAvailable()

        // With nothing unlocked and nothing left to earn, the dialog has no content, so it is
        // dismissed. Example: creditTotal 0 and getNextAvailable() returning null.
        if (creditTotal == 0 && incentive == null) {
            if (isAttached()) dismiss()
        } else if (isAttached()) {
            if (creditTotal > 0) {
                val name = userFirstName

                // The three setup incentives get a single plural message that includes the first
                // name. Any other incentive, or none, gets a thanks line followed by the unlocked
                // count.
                tvCredit.text = if (incentive == Incentive.SETUP || incentive == Incentive.SETUP_START || incentive == Incentive.SETUP_FINISH)
                    getQuantityString(R.plurals.p_s2_weve_unlocked_d1_premium_templates_for_you, creditTotal, name)
                else
                    formatString(R.string.s_thanks_for_setting_up_your_account, name) +
                            " " +
                            getQuantityString(R.plurals.p_weve_unlocked_d_premium_templates_for_you, creditTotal)
            } else {
                // Reached when creditTotal is zero or below while an incentive exists, so only the
                // offer and a skip button remain.
                tvCredit.visibility = View.GONE
                bClose.visibility = View.GONE

                bSkip.visibility = View.VISIBLE
                bSkip.setOnClickListener {
                    // Setup moves on to its next screen once this dialog is dismissed.
                    dismiss()
                }
            }

            if (incentive != null) {
                tvMoreCredit.text = getQuantityString(R.plurals.p_want_to_get_another_d_premium_templates_q, incentive.getAvailableCredits())
                bMoreCredit.run {
                    setText(incentive.actionTextId)

                    // If the dialog has no toolbar activity at click time, the click does nothing.
                    setOnClickListener { toolbarActivity?.let { incentive.onExecute(it) } }
                }
            } else {
                tvMoreCredit.visibility = View.GONE
                bMoreCredit.visibility = View.GONE
            }

            // Shown only after a result arrives, so a failed request keeps the credit layout
            // hidden.
            llProgress.visibility = View.GONE
            llCredit.visibility = View.VISIBLE
        }
    }

    override fun initScreen(savedInstanceState: Bundle?) {
        AccountSetupDialog.Helpers.bindIndicators(this)

        // A restored screen reuses the cached balance instead of making another request.
        if (savedInstanceState != null) {
            showCredit(creditBalance)
        } else {
            activity?.requestCredit {
                if (it != null) showCredit(it) else this@SetupTemplatesUnlocked.showConnectionError()
            }
        }

        bRefresh.setOnClickListener {
            activity?.requestCredit {
                if (it != null) showCredit(it) else this@SetupTemplatesUnlocked.showConnectionError()
            }
        }
    }

    override fun hideProgress() {
        loaded = false
    }

    override val layoutRes get() = R.layout.dialog_setup_templates_unlocked

    /**
     * Reports the loaded flag, which hideProgress clears.
     */
    override val isSetupRequired: Boolean
        get() = loaded
}
