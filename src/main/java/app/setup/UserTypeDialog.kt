/*
 * Account-setup step, at indicator index 0, that asks what the user mainly plans to use the app
 * for. initScreen binds the step indicators, puts the app name into the description and pre-checks
 * the radio button for a stored answer. When the alert dialog appears, the setup-on-start helper
 * runs and the positive button gets a SwitchClickListener. Setting a listener on the button
 * directly replaces the dialog's own click handling, so the DialogClickListener from
 * configureBuilder no longer handles that tap.
 */
package app.setup

import android.content.DialogInterface
import android.os.Bundle
import android.widget.RadioGroup
import androidx.appcompat.app.AlertDialog
import com.dorderio.app.DialogScreen
import com.dorderio.app.fragments.tour.SwitchClickListener
import com.dorderio.app.model.Cache
import com.dorderio.app.model.UserType
import com.dorderio.certificates.R
import com.dorderio.core.view.TextView
import app.billing2.Defaults
import app.resources.ViewIds
import app.util.ThemeUtils

class UserTypeDialog : AccountSetupDialogFragment() {

    override fun getDialogScreen() = DialogScreen.SETUP_USER_TYPE

    override fun getSelectedIndicator() = 0

    override fun initScreen(savedInstanceState: Bundle?) {
        AccountSetupDialog.Helpers.bindIndicators(this)

        // Defaults.appName fills the %s in the question text.
        requireView().findViewById<TextView>(ViewIds.tvDescription).text = ThemeUtils.formatString(R.string.what_are_you_planning_to_use_s_mostly_for_q, Defaults.appName)
        // Only the first entry of the stored collection is used, upper-cased to match the enum
        // names; an unknown one counts as no answer.
        val userType = (Cache.getUserDetails()?.get("dorderio_general_use") as Collection<*>?)?.firstOrNull()?.let { UserType.fromStored(it as String) }

        // With no user details, no stored entry or an unknown value, no button is checked and the
        // group keeps its layout state.
        if (userType != null) {
            requireView().findViewById<RadioGroup>(ViewIds.rgUserType).check(
                    when (userType) {
                        UserType.PERSONAL -> R.id.rbPersonal
                        UserType.BUSINESS -> R.id.rbBusiness
                        UserType.EMPLOYER -> R.id.rbEmployer
                        UserType.CLIENTS -> R.id.rbClients
                        UserType.NONPROFIT -> R.id.rbNonprofit
                    }
            )
        }
    }

    override fun onAlertDialogShown(d: AlertDialog) {
        // This runs on every show of the dialog, before the positive button is rewired.
        AccountSetupDialog.Helpers.consumeSetupOnStart(this)

        (d.getButton(DialogInterface.BUTTON_POSITIVE).apply { setOnClickListener(SwitchClickListener(this@UserTypeDialog, 3)) })
    }

    override val layoutRes = R.layout.dialog_setup_user_type

    override fun configureBuilder(builder: AlertDialog.Builder) {
        // This listener only covers the dialog's default handling until onAlertDialogShown sets
        // its own listener on the same button.
        builder.setPositiveButton(R.string.next, DialogClickListener(2))
    }
}
