/*
 * Builds the welcome setup dialog from a fixed layout, with Yes and No buttons that each get their
 * own listener, and texts filled in with the user's first name and the app name.
 */
package app.setup

import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import app.callbacks.NegativeButtonListener
import com.dorderio.app.DialogScreen
import com.dorderio.app.utilities.getUserFirstName
import com.dorderio.certificates.R
import app.billing2.Defaults
import kotlinx.android.synthetic.main.dialog_setup_welcome.*
import app.util.ThemeUtils

class WelcomeSetupDialog : AccountSetupDialogFragment() {
    override fun getDialogScreen(): DialogScreen = DialogScreen.SETUP_WELCOME

    override val layoutRes: Int
        get() = R.layout.dialog_setup_welcome

    override fun configureBuilder(builder: AlertDialog.Builder) {
        builder
            .setPositiveButton(R.string.yes_lets_customize, PositiveButtonListener(this, 2))
            .setNegativeButton(R.string.no, NegativeButtonListener(4))
    }

    override fun initScreen(savedInstanceState: Bundle?) {
        // Indicators are bound before the texts are set. The tvTitle, tvDescription and tvMessage
        // views come from the synthetic accessors of dialog_setup_welcome, so this code relies on
        // that layout already being in place.
        AccountSetupDialog.Helpers.bindIndicators(this)

        tvTitle.text = ThemeUtils.formatString(R.string.welcome_s, getUserFirstName())
        tvDescription.text = ThemeUtils.formatString(R.string.we_would_like_to_customize_s_to_your_needs, Defaults.appName)
        tvMessage.text = ThemeUtils.formatString(R.string.do_you_have_a_minute_to_make_s_perfect_for_you_q, Defaults.appName)
    }

    companion object
}
