/*
 * Pager-based base for account-setup dialogs, with the same AccountSetupBase forwarding, indicator
 * binding and outside-touch rule as the plain dialog base. Here setup is consumed from
 * onDialogShown, and the dismiss path goes through the overridable onDismissed, which runs setup.
 * initScreen keeps the pager's own setup before binding indicators, and the toolbar activity comes
 * from PagerDialogFragment.
 */
package app.setup

import com.dorderio.app.fragments.tour.AccountSetupBase
import com.dorderio.app.Screen
import com.dorderio.core.util.toWords
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import com.dorderio.app.DialogScreen
import com.dorderio.app.fragments.tour.SetupFormats
import com.dorderio.core.fragment.PagerDialogFragment

abstract class AccountSetupPagerDialogFragment : PagerDialogFragment(), AccountSetupDialog, AccountSetupBase {
  // The bodies of AccountSetupBase, reached through the Java interface in between.
  override val isSetupRequired: Boolean get() = super<AccountSetupBase>.isSetupRequired
  override fun showSetupDialog(dialog: DialogScreen, reuse: Boolean) = super<AccountSetupBase>.showSetupDialog(dialog, reuse)
  override fun openScreen(screen: Screen, reuse: Boolean) = super<AccountSetupBase>.openScreen(screen, reuse)
  override fun getThemeName(result: Int) = super<AccountSetupBase>.getThemeName(result)
  override fun runSetup() = super<AccountSetupBase>.runSetup()

  var active = true

  /**
   * This is taken from PagerDialogFragment rather than AccountSetupBase.
   */
  override val toolbarActivity get() = super<PagerDialogFragment>.toolbarActivity

  override val screenName: String get() = toWords(dialogScreen.name)

  override fun initScreen(savedInstanceState: Bundle?) {
    // The pager base setup runs before the indicators are bound.
    super.initScreen(savedInstanceState)
    AccountSetupDialog.Helpers.bindIndicators(this)
  }

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    return super.onCreateDialog(savedInstanceState).apply {
      // With the default index of -1, outside touches still cancel. Selecting any indicator
      // disables that.
      if (selectedIndicator > -1)
        setCanceledOnTouchOutside(false)
    }
  }

  override fun onDialogShown(dialog: Dialog) {
    AccountSetupDialog.Helpers.consumeSetupOnStart(this)
  }

  override fun onDismiss(dialog: DialogInterface) {
    super.onDismiss(dialog)
    // Dismissal is routed through onDismissed so subclasses can replace what follows it.
    onDismissed()
  }

  override fun hideProgress() {
    active = false
  }


  override val dialogTitleRes get() = 0

  override fun getIndicatorCount() = 4

  override fun getSelectedIndicator() = -1

  override fun onSetupComplete() {}

  /**
   * This runs setup after the base dismiss handling has finished.
   */
  override fun onDismissed() {
    runSetup()
  }

  fun dismissToScreen(dialog: DialogScreen, animate: Boolean) {
    showSetupDialog(dialog, animate)
    dismiss()
  }
}
