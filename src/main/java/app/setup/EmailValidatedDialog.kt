/*
 * Setup dialog for a validated email that shows how many premium templates the validation
 * incentive unlocked.
 */
package app.setup

import android.os.Bundle
import com.dorderio.app.DialogScreen
import com.dorderio.app.model.Incentive
import app.util.ThemeUtils
import app.model.IncentiveCredit
import app.resources.ViewIds
import com.dorderio.certificates.R
import com.dorderio.core.view.TextView

class EmailValidatedDialog : AccountSetupDialogFragment() {
  /**
   * Starts false, unlike the base default of true.
   */
  override var active = false
  override fun getDialogScreen() = DialogScreen.SETUP_EMAIL_VALIDATED

  override val layoutRes get() = R.layout.dialog_setup_email_validated

  override fun initScreen(savedInstanceState: Bundle?) {
    // This replaces the base initScreen, so the indicators are bound here directly.
    AccountSetupDialog.Helpers.bindIndicators(this)
    // The count is the fundingAmount of the VALIDATE incentive credit, which is created when
    // absent, and it picks the plural form.
    view!!.findViewById<TextView>(ViewIds.tvCredit).text = ThemeUtils.getQuantityString(
      R.plurals.p_weve_unlocked_d_premium_templates_for_you,
      IncentiveCredit.IncentiveCreditStore.findOrCreate(Incentive.VALIDATE).fundingAmount
    )
  }

  override fun hideProgress() {
    active = false
  }
}
