/*
 * Shows a thank-you dialog about credits and tells the activity that credits changed. It records
 * in Prefs that the reward dialog was shown once the alert dialog appears on screen.
 */
package app.setup

import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import com.dorderio.app.utilities.getAppContext
import com.dorderio.app.utilities.getCreditBalance
import com.dorderio.app.utilities.getUserFirstName
import com.dorderio.app.utilities.notifyCreditsChanged
import com.dorderio.certificates.R
import com.dorderio.core.fragment.DialogScreenFragment
import com.dorderio.core.view.Button
import com.dorderio.core.view.TextView
import app.listeners2.ActionClickListener
import app.resources.ViewIds
import app.util.Prefs
import app.util.ThemeUtils

class CreditRewardDialog : DialogScreenFragment() {

    override val screenName: String = "Credit Reward"

    override val layoutRes = R.layout.dialog_credit_reward

    override fun initScreen(savedInstanceState: Bundle?) {
        // A missing argument bundle or key gives 0, which picks the balance line below instead of
        // the extra-credits line.
        val item = arguments?.getInt("item") ?: 0

        // Example: item = 5 appends the plural extra-credits text chosen for 5; item = 0 or below
        // appends the new-balance label and the plural text for getCreditBalance().
        requireView().findViewById<TextView>(ViewIds.tvCredit).text = ThemeUtils.formatString(R.string.thanks_s, getUserFirstName()) +
                if(item > 0) {
                    "\n" + ThemeUtils.getQuantityString(R.plurals.p_weve_given_you_d_more_credits, item)
                } else {
                    "\n" + ThemeUtils.getString(R.string.your_new_balance_is) + " " +
                            ThemeUtils.getQuantityString(R.plurals.p_credits, getCreditBalance())
                }

        requireView().findViewById<Button>(ViewIds.bClose).setOnClickListener(ActionClickListener(this, 23))
        activity.notifyCreditsChanged(null)
    }

    override fun onAlertDialogShown(d: AlertDialog) {
        // The flag is written only when the dialog is actually shown, not when the fragment is
        // created.
        Prefs.setShown(getAppContext(), "prefsKeyCreditReward")
    }
}
