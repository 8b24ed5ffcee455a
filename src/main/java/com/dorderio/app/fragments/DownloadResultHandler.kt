/*
 * Receives whether the user is premium and decides what happens to a download intent. Premium
 * users with unlimited downloads go straight to the default download. Otherwise, the free-PDF pref
 * opens the share dialog, and without it a message is shown. Non-premium users get the upgrade
 * prompt. Every branch acts only when the screen fills the window.
 */
package com.dorderio.app.fragments

import android.content.Intent
import com.dorderio.app.DialogScreen
import com.dorderio.app.utilities.isUnlimitedDownloads
import com.dorderio.app.utilities.showMessage
import com.dorderio.app.utilities.showUpgradePrompt
import common.addArgs
import ui.setDialogId
import com.dorderio.core.util.toolbarActivity
import com.dorderio.core.fragment.DialogScreenFragment
import base.getBoolean
import com.dorderio.app.utilities.prefs

private class DownloadResultHandler(private val downloader: FileDownloader, private val intent: Intent) : (Any?) -> Unit {
  override fun invoke(isPremium: Any?) {
    val screen = downloader.screen
    // A screen that is not a dialog always fills the window.
    val isFullscreenEnabled = (screen as? DialogScreenFragment)?.isFullscreenEnabled != false
    // An argument that is not a Boolean makes this cast throw.
    if (isPremium as Boolean) {
      if (isUnlimitedDownloads) {
        if (isFullscreenEnabled)
          FileDownloader.DefaultDownloader.onDownload(downloader, intent)
      } else if (
          prefs(null).getBoolean("prefsKeyFreePdfDownloads") &&
          isFullscreenEnabled
        ) {
        screen.toolbarActivity?.showDialogFragment(DialogScreen.SHARE_YOUR_LOVE.create().apply {
          addArgs("argReason" to "Download PDF")
          // Ties the dialog id to this intent's hash code.
          setDialogId(intent.hashCode().toLong())
        }, true)
      } else if (isFullscreenEnabled) {
        screen.activity?.showMessage("Download imported PDF")
      }
    } else if (isFullscreenEnabled)
      screen.showUpgradePrompt()
  }
}
