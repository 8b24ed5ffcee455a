/*
 * Base for recycler-backed setup pages. It forwards the setup members to AccountSetupBase and
 * sends events, progress checks and next-button state through the SetupPage helpers. active starts
 * true and hideProgress clears it, and the toolbar activity is looked up through FragmentUtils.
 */
package app.setup

import com.dorderio.app.fragments.tour.AccountSetupBase
import com.dorderio.app.DialogScreen
import com.dorderio.app.Screen
import com.dorderio.app.model.Event
import app.search.FragmentUtils
import com.dorderio.core.fragment.RecyclerScreenFragment

abstract class AccountSetupRecyclerFragment<T> : RecyclerScreenFragment<T>(), SetupPage, AccountSetupBase {
  // The bodies of AccountSetupBase, reached through the Java interface in between.
  override val isSetupRequired: Boolean get() = super<AccountSetupBase>.isSetupRequired
  override fun showSetupDialog(dialog: DialogScreen, reuse: Boolean) = super<AccountSetupBase>.showSetupDialog(dialog, reuse)
  override fun openScreen(screen: Screen, reuse: Boolean) = super<AccountSetupBase>.openScreen(screen, reuse)
  override fun getThemeName(result: Int) = super<AccountSetupBase>.getThemeName(result)
  override fun runSetup() = super<AccountSetupBase>.runSetup()

  var active = true

  /**
   * Both checks must hold: for example, the recycler base reporting offline while progress is
   * still shown gives false.
   */
  override fun isOfflineMode(): Boolean = super<RecyclerScreenFragment>.isOfflineMode() && SetupPage.Helpers.isProgressHidden(this)

  override fun onSetupComplete() {
  }

  override val toolbarActivity
    get() = FragmentUtils.getToolbarActivity(this)


  override fun onEventMainThread(event: Event) {
    // Every event goes to the SetupPage helper, and the superclass handler is not called here.
    SetupPage.Helpers.onEventMainThread(this, event)
  }

  override fun hideProgress() {
    active = false
  }

  /** Enables the button that goes on (or submits, on the last page). */
  fun setNextEnabled(enabled: Boolean) = SetupPage.Helpers.setNextEnabled(this, enabled)
}
