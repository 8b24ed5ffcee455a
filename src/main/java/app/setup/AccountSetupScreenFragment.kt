package app.setup

import com.dorderio.app.DialogScreen
import com.dorderio.app.Screen
import com.dorderio.app.model.Event
import com.dorderio.core.fragment.ScreenFragment

abstract class AccountSetupScreenFragment : ScreenFragment(), SetupPage {
  override var active = true

  override fun onEventMainThread(event: Event) {
    // Events go only to the shared submit handler, not the base class.
    SetupPage.Helpers.handleSubmitEvent(this, event)
  }

  fun openScreen(screen: Screen, animate: Boolean) {
    showSetupScreen(screen, animate)
  }

  fun openDialog(dialog: DialogScreen, animate: Boolean) {
    showSetupDialog(dialog, animate)
  }

  override fun hideProgress() {
    active = false
  }

  override fun isOfflineMode(): Boolean = SetupPage.Helpers.isProgressHidden(this)

  override val fragment
    get() = this

  override fun onSetupComplete() {
  }
}
