/*
 * An account-setup step that lets the user choose a dark, light or system theme. The choice is
 * pre-selected from preferences. Done sends it as the "default_ui" user property. Only when that
 * request succeeds does the step apply the night mode, save it and dismiss. The Done listener is
 * replaced after the dialog is shown, so a tap does not close it before the request returns. The
 * progress view's visibility blocks a second request while one is pending.
 */
package com.dorderio.app.fragments.tour

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import com.dorderio.app.DialogScreen
import com.dorderio.app.utilities.hasMaterialSteps
import com.dorderio.app.utilities.updateUserProperties
import com.dorderio.app.utilities.userFirstName
import com.dorderio.certificates.R
import app.billing2.Defaults
import kotlinx.android.synthetic.main.dialog_setup_app_theme.*
import app.setup.AccountSetupDialogFragment
import app.setup.AccountSetupDialog
import app.util.Prefs
import app.util.ThemeUtils

class SetupAppTheme : AccountSetupDialogFragment() {

    companion object {
        const val defaultValue = 0
    }

    fun submit() {
        // Any id other than dark or light, including none checked, maps to following the system.
        val startMode = when (rgTheme.checkedRadioButtonId) {
            R.id.rbThemeDark -> AppCompatDelegate.MODE_NIGHT_YES
            R.id.rbThemeLight -> AppCompatDelegate.MODE_NIGHT_NO
            else -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
        }

        val startModeStr = getThemeName(startMode)

        var sendRequest = true

        // A visible progress view means a request is in flight, so this tap is ignored; a missing
        // view does not block sending.
        val progress = progressMain
        progress?.let {
            if (it.visibility == View.VISIBLE)
                sendRequest = false
        }

        if (sendRequest) {
            setProgressVisible(View.VISIBLE)
            activity?.applicationContext?.let { context ->
                context.updateUserProperties(arrayOf("default_ui" to startModeStr), null, { _ ->
                    setProgressVisible(View.GONE)
                    // The failure callback hides the progress and returns true, leaving the dialog
                    // open for a retry.
                    true
                }) {
                    AppCompatDelegate.setDefaultNightMode(startMode)
                    // The mode is stored as its integer text, for example "2" for MODE_NIGHT_YES,
                    // and initScreen parses it back.
                    Prefs.getPreferences(null).edit().putString(ThemeUtils.getString(R.string.prefsKeyTheme), startMode.toString()).apply()
                    dismiss()
                }
            }
        }
    }

    /**
     * Both branches select the last indicator: a setupFlow of size 3 gives 4 dots with index 3
     * selected, and the fallback is likewise 4 and 3.
     */
    override fun getIndicatorCount() = if (hasMaterialSteps) Defaults.setupFlow.size + 1 else 4
    override fun getSelectedIndicator() = if (hasMaterialSteps) Defaults.setupFlow.size else 3

    override val layoutRes: Int get() = R.layout.dialog_setup_app_theme
    override fun getDialogScreen() = DialogScreen.SETUP_APP_THEME

    override fun configureBuilder(b: AlertDialog.Builder) {
        // Click handling for the positive button is set in onAlertDialogShown
        b.setPositiveButton(com.stripe.android.R.string.done) { _, _ -> }
        b.setNegativeButton(R.string.back) { _, _ -> dismiss() }
    }

    internal var theme = 0

    override fun initScreen(savedInstanceState: Bundle?) {
        AccountSetupDialog.Helpers.bindIndicators(this)

        tvTitle.text = ThemeUtils.formatString(R.string.thanks_s1_to_finish_setting_up_lets_make_s2_easy_on_your_eyes, userFirstName, Defaults.appName())

        // The default "-1" equals MODE_NIGHT_FOLLOW_SYSTEM, so a missing key selects the system
        // option.
        theme = (Prefs.getPreferences(null).getString(ThemeUtils.getString(R.string.prefsKeyTheme), "-1") ?: "-1").toInt()

        rgTheme.check(
            when (theme) {
                AppCompatDelegate.MODE_NIGHT_YES -> R.id.rbThemeDark
                AppCompatDelegate.MODE_NIGHT_NO -> R.id.rbThemeLight
                else -> R.id.rbThemeSystem
            }
        )
    }

    override fun onAlertDialogShown(d: AlertDialog) {
        AccountSetupDialog.Helpers.consumeSetupOnStart(this)

        // Overriding the button listener stops AlertDialog from auto-dismissing; dismiss happens
        // only in submit's success path.
        d.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener { submit() }
    }
}
