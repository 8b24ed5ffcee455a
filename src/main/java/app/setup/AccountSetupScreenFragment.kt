package app.setup

import com.dorderio.app.fragments.tour.AccountSetupBase
import com.dorderio.app.DialogScreen
import com.dorderio.app.Screen
import com.dorderio.app.model.Event
import com.dorderio.core.fragment.ScreenFragment

abstract class AccountSetupScreenFragment : ScreenFragment(), SetupPage, AccountSetupBase {
  // The bodies of AccountSetupBase, reached through the Java interface in between.
  override val isSetupRequired: Boolean get() = super<AccountSetupBase>.isSetupRequired
  override fun showSetupDialog(dialog: DialogScreen, reuse: Boolean) = super<AccountSetupBase>.showSetupDialog(dialog, reuse)
  override fun openScreen(screen: Screen, reuse: Boolean) = super<AccountSetupBase>.openScreen(screen, reuse)
  override fun getThemeName(result: Int) = super<AccountSetupBase>.getThemeName(result)
  override fun runSetup() = super<AccountSetupBase>.runSetup()
  override val toolbarActivity get() = super<AccountSetupBase>.toolbarActivity

  var active = true

  override fun onEventMainThread(event: Event) {
    // Events go only to the shared submit handler, not the base class.
    SetupPage.Helpers.onEventMainThread(this, event)
  }


  fun openDialog(dialog: DialogScreen, animate: Boolean) {
    showSetupDialog(dialog, animate)
  }

  override fun hideProgress() {
    active = false
  }

  override fun isOfflineMode(): Boolean = SetupPage.Helpers.isProgressHidden(this)

  /** Whether no submission is running, so the page may be submitted. */
  val isProgressHidden: Boolean get() = SetupPage.Helpers.isProgressHidden(this)

  /** Enables the button that goes on (or submits, on the last page). */
  fun setNextEnabled(enabled: Boolean) = SetupPage.Helpers.setNextEnabled(this, enabled)

  override val fragment
    get() = this

  override fun onSetupComplete() {
  }
}
