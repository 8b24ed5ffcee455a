package com.dorderio.app.fragments.tour

import androidx.fragment.app.Fragment
import com.dorderio.app.DialogScreen
import com.dorderio.app.Screen
import com.dorderio.app.utilities.updateUserDetails
import com.dorderio.app.utilities.userPrefs
import com.dorderio.certificates.R
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.fragment.Transition
import de.greenrobot.event.EventBus
import helpers.isAttached
import com.dorderio.core.util.toolbarActivity
import app.util.Prefs

interface AccountSetupBase {
    val fragment: Fragment?
    /** Whether the setup goes on when this step ends (runSetup); by default it does. */
    val isSetupRequired: Boolean get() = true
    val toolbarActivity: ToolbarActivity? get() = fragment?.toolbarActivity()

    fun hideProgress()

    fun onSetupComplete()

    /**
     * Posts [dialog] on the event bus. When [reuse] is set, the dialog is also stored to be shown on the next start,
     * otherwise nothing is posted unless [fragment] is attached.
     */
    fun showSetupDialog(dialog: DialogScreen, reuse: Boolean) {
        hideProgress()

        // A reused dialog is stored before the attach check, so it is kept for the next start even
        // when the fragment is detached now.
        if (reuse)
            Prefs.putString(userPrefs, "prefsKeySetupDialogOnStart", dialog.name)

        // Without reuse, nothing is posted to a detached fragment.
        if (!reuse && fragment?.isAttached() != true)
            return

        EventBus.getDefault().post(dialog)
    }

    fun openScreen(screen: Screen, reuse: Boolean) {
        toolbarActivity?.run {
            // A reused screen slides in from the left; the last argument is true only when the
            // screen is not reused.
            showScreen(screen, R.id.container, if (reuse) Transition.LEFT else Transition.RIGHT, !reuse)
        }
    }

    fun getThemeName(result: Int) =
        when (result) {
            1 -> "light"
            2 -> "dark"
            else -> "system"
        }

    fun runSetup() {
        if (!Prefs.getPreferences(null).contains("prefsKeySkipSetup"))
            Prefs.putBoolean(userPrefs, "prefsKeyNew", false)

        // A null fragment still counts as attached here, so setup can finish without a fragment.
        if (isSetupRequired && fragment?.isAttached() != false) {
            // A pending language code is sent to the server first, and setup only completes once
            // that request returns, whatever its result.
            if (Prefs.getString(userPrefs, "prefsKeyPendingLanguageCode").isNotEmpty()) {
                toolbarActivity?.run {
                    updateUserDetails(callback = { _ ->
                        onSetupComplete()
                        true
                    })
                }
            } else {
                onSetupComplete()
            }
        }
    }
}
