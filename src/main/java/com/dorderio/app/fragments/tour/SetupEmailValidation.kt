/*
 * Shows a setup dialog step that asks the user to validate their email address, and lets them
 * resend the message, change the address or check whether validation has happened. The dialog's
 * positive and neutral buttons get their real listeners in onAlertDialogShown, the close button in
 * initScreen, and both the change and check flows run only while the progress view is hidden. The
 * change flow calls changeEmail, then refreshUserInfo, then updates the title. The check flow
 * calls checkValidated and either dismisses the dialog or falls back to a toast or a resent email.
 */
package com.dorderio.app.fragments.tour

import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.LinearLayout
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AlertDialog
import com.dorderio.app.DialogScreen
import com.dorderio.app.model.BrandKitField
import com.dorderio.app.model.Cache
import com.dorderio.app.model.Event
import com.dorderio.app.model.Incentive
import com.dorderio.app.utilities.changeEmail
import com.dorderio.app.utilities.checkValidated
import com.dorderio.app.utilities.isOnTrial
import com.dorderio.app.utilities.isPdfFlowOnly
import com.dorderio.app.utilities.isSponsored
import com.dorderio.app.utilities.isTeamMember
import com.dorderio.app.utilities.isValidEmail
import com.dorderio.app.utilities.refreshFormats
import com.dorderio.app.utilities.refreshUserDetails
import com.dorderio.app.utilities.refreshUserInfo
import com.dorderio.app.utilities.sendValidationEmail
import com.dorderio.certificates.R
import com.dorderio.core.util.showEditTextDialogFragment
import com.dorderio.core.util.showFragmentToastRes
import com.dorderio.core.view.Button
import com.dorderio.core.view.TextView
import app.model.IncentiveCredit
import app.setup.AccountSetupDialogFragment
import app.setup.AccountSetupDialog
import app.search.FragmentUtils
import app.util.Prefs
import app.util.ThemeUtils

class SetupEmailValidation : AccountSetupDialogFragment() {

    override fun getDialogScreen() = DialogScreen.SETUP_EMAIL_VALIDATION
    /**
     * Reports canDismiss, which the shown code only ever sets to false, in hideProgress.
     */
    override val isSetupRequired get() = canDismiss

    private var canDismiss = false

    private var pdfFlow = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing arguments bundle or a missing "argPdfFlow" key counts as false, so only
        // isPdfFlowOnly can turn the PDF flow on in that case.
        pdfFlow = isPdfFlowOnly || arguments?.getBoolean("argPdfFlow") == true
    }

    override fun configureBuilder(builder: AlertDialog.Builder) {
        // Clicks on the positive and neutral buttons are handled in onShowDialog
        builder.setPositiveButton(R.string.resend_email) { _, _ -> }
        builder.setNeutralButton(R.string.change_email_address) { _, _ -> }

        // In the PDF flow there is no skip button, so the user can only resend, change the address
        // or validate.
        if (!pdfFlow)
            builder.setNegativeButton(R.string.skip_this_for_now) { _, _ -> }
    }

    override fun hideProgress() {
        canDismiss = false
    }

    private fun changeEmailAddress(email: String) {
        // Skips the request while progress is visible, so repeated taps cannot start a second
        // change while one is running.
        if (view?.findViewById<View>(R.id.progressMain)?.visibility != View.VISIBLE) {
            setProgressVisibility(View.VISIBLE)

            // Hides the progress view and returns true.
            val callback: (Any?) -> Boolean = {
                setProgressVisibility(View.GONE)
                true
            }

            // Runs after the change: it shows progress again while the user info is reloaded, and
            // the title is updated only if that reload reports true.
            val andDo: () -> Unit = {
                setProgressVisibility(View.VISIBLE)
                showFragmentToastRes(R.string.email_changed)

                FragmentUtils.getToolbarActivity(this)?.let { a ->
                    a.refreshUserInfo {
                        setProgressVisibility(View.GONE)

                        if (it)
                            view?.findViewById<TextView>(R.id.tvTitle)?.text =
                                ThemeUtils.formatString(R.string.weve_sent_a_message_to_s, email)
                    }
                }
            }

            // The user details e-mail is only changed too when it is missing or still the current one
            val field = BrandKitField.EMAIL
            val userDetails = Cache.getUserDetails()
            if (userDetails != null) {
                val currentEmail = userDetails[field.key]?.firstOrNull()
                // For example, if the brand kit email equals the stored "user_email", both the
                // brand kit field and the account email are changed; if it differs, only the
                // account email changes.
                if (currentEmail == null || currentEmail == Prefs.getString(Prefs.getPreferences(null), "user_email")) {
                    activity?.changeEmail(arrayOf(field.key to email), email, onSuccess = callback, onDone = andDo)
                    return
                }
            }

            // Reached when there are no cached user details or the brand kit email was set
            // separately, so no brand kit field is sent.
            activity?.changeEmail(arrayOf(), email, onSuccess = callback, onDone = andDo)
        }
    }

    private fun checkIfValidated() {
        // Same guard as changeEmailAddress against overlapping requests.
        if (view?.findViewById<View>(R.id.progressMain)?.visibility != View.VISIBLE) {
            setProgressVisibility(View.VISIBLE)
            // Success needs both the callback result and the "validated" preference to be true;
            // any other combination keeps the dialog open.
            activity.checkValidated { validated ->
                if (validated && Prefs.getBoolean(Prefs.getPreferences(null), "validated")) {
                    // Uses up the credit tied to validation, which the description text advertises
                    // when not sponsored, on trial or in the PDF flow.
                    IncentiveCredit.IncentiveCreditStore.useCredit(Incentive.VALIDATE)
                    // Team members skip the refresh of user details and formats.
                    if (!isTeamMember) {
                        activity.refreshUserDetails(null)
                        activity.refreshFormats(null)
                    }
                    showFragmentToastRes(R.string.validation_success)
                    Event("cmdEmailValidated", FragmentUtils.getFragmentId(this).toInt()).post(0L)

                    dismiss()
                } else {
                    setProgressVisibility(View.GONE)

                    // Validated but without the stored flag shows a reminder toast; not validated
                    // sends the validation email again.
                    if (validated)
                        showFragmentToastRes(R.string.validate_your_email)
                    else
                        sendValidationEmail()
                }
            }
        }
    }

    override fun initScreen(state: Bundle?) {
        AccountSetupDialog.Helpers.bindIndicators(this)

        requireView().findViewById<LinearLayout>(R.id.llTitleImage).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tvTitle).text =
            ThemeUtils.formatString(R.string.weve_sent_a_message_to_s, Prefs.getString(Prefs.getPreferences(null), "user_email"))
        requireView().findViewById<TextView>(R.id.tvDescription).run {
            // PDF flow, sponsored and trial users see the sender address and a done button instead
            // of the premium template count.
            if (pdfFlow || isSponsored || isOnTrial) {
                text =
                    ThemeUtils.formatString(
                        R.string.to_proceed_check_mailbox_for_s_and_validate,
                        ThemeUtils.getString(R.string.noreply_at_app_com)
                    )

                requireView().run {
                    findViewById<Button>(R.id.bClose).setText(com.stripe.android.R.string.done)
                }
            } else {
                text = ThemeUtils.formatString(
                    R.string.d_premium_templates_will_be_added_to_your_account_on_validate,
                    Incentive.VALIDATE.getAvailableCredits()
                )
            }
        }

        requireView().run {
            // The close button checks validation instead of closing directly; dismissal happens
            // only through checkIfValidated.
            findViewById<Button>(R.id.bClose).setOnClickListener { checkIfValidated() }
        }
    }

    override fun onAlertDialogShown(d: AlertDialog) {
        AccountSetupDialog.Helpers.consumeSetupOnStart(this)
        // Listeners set on the shown dialog's buttons replace the default handling, so these
        // clicks do not dismiss the dialog.
        d.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener { sendValidationEmail() }
        d.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener { showChangeEmailDialog() }
    }

    /** Asks for a new email address and changes the account's address to it once it is valid. */
    fun showChangeEmailDialog() {
        showEditTextDialogFragment(
            R.string.change_email_address,
            R.string.e_mail,
            Prefs.getString(Prefs.getPreferences(null), "user_email"),
            inputType = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
            checkNewInput = { newEmail ->
                if (newEmail.isValidEmail) {
                    // Returning null accepts the input; the error string resource is returned
                    // instead for an invalid address.
                    changeEmailAddress(newEmail)
                    null
                } else
                    R.string.please_enter_a_valid_email_address
            }
        )
    }

    /**
     * The layout must contain tvTitle, tvDescription, llTitleImage and bClose, which initScreen
     * looks up with requireView.
     */
    @get:LayoutRes
    override val layoutRes get() = R.layout.dialog_setup_email_validation

    companion object {
        /** The close button's action: checks whether the email address has been validated meanwhile. */
        @JvmStatic
        fun checkValidation(fragment: SetupEmailValidation) = fragment.checkIfValidated()
    }
}
