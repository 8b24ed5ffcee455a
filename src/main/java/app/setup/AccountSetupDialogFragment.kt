/*
 * Base for account-setup dialogs. It forwards the setup members to the AccountSetupBase bodies and
 * binds page indicators through the AccountSetupDialog helpers. Setup is consumed when the alert
 * dialog shows and run again after dismissal. dismissToScreen requests the next setup dialog
 * before closing this one.
 */
package app.setup

import com.dorderio.app.fragments.tour.AccountSetupBase
import com.dorderio.app.Screen
import com.dorderio.core.util.toWords
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import com.dorderio.app.DialogScreen
import com.dorderio.core.fragment.DialogScreenFragment

abstract class AccountSetupDialogFragment : DialogScreenFragment(), AccountSetupDialog, AccountSetupBase {
  // The bodies of AccountSetupBase, reached through the Java interface in between.
  override val isSetupRequired: Boolean get() = super<AccountSetupBase>.isSetupRequired
  override fun showSetupDialog(dialog: DialogScreen, reuse: Boolean) = super<AccountSetupBase>.showSetupDialog(dialog, reuse)
  override fun openScreen(screen: Screen, reuse: Boolean) = super<AccountSetupBase>.openScreen(screen, reuse)
  override fun getThemeName(result: Int) = super<AccountSetupBase>.getThemeName(result)
  override fun runSetup() = super<AccountSetupBase>.runSetup()
  override val toolbarActivity get() = super<AccountSetupBase>.toolbarActivity

  /**
   * This is open so that subclasses can change the starting value. hideProgress clears it.
   */
  open var active = true

  override val screenName: String get() = toWords(dialogScreen.name)

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    return super.onCreateDialog(savedInstanceState).apply {
      // With the default selectedIndicator of -1, outside taps cancel the dialog. A subclass
      // returning 0 or more keeps the dialog open on outside touches.
      if (selectedIndicator > -1)
        setCanceledOnTouchOutside(false)
    }
  }

  override fun initScreen(savedInstanceState: Bundle?) {
    AccountSetupDialog.Helpers.bindIndicators(this)
  }

  override fun onAlertDialogShown(dialog: AlertDialog) {
    AccountSetupDialog.Helpers.consumeSetupOnStart(this)
  }

  override fun onDismiss(dialog: DialogInterface) {
    super.onDismiss(dialog)
    // runSetup runs only after the base dismiss handling.
    runSetup()
  }

  override fun hideProgress() {
    active = false
  }

  override val fragment
    get() = this

  override val dialogTitleRes get() = 0

  override fun getIndicatorCount() = 4

  override fun getSelectedIndicator() = -1

  override fun onSetupComplete() {}

  /**
   * The next dialog is requested first, so the runSetup from onDismiss follows that request.
   */
  fun dismissToScreen(dialog: DialogScreen, animate: Boolean) {
    showSetupDialog(dialog, animate)
    dismiss()
  }
}
