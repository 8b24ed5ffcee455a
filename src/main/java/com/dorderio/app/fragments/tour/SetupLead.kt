/*
 * Runs a setup step that asks for a company phone number as a country code plus a local number and
 * submits them as one string. initScreen wires the close button, the title and input listeners
 * that strip unwanted leading digits, and onAlertDialogShown attaches the submit handler to the
 * positive button. submitPhoneNumber checks both fields, ignores taps while the progress view is
 * visible, and posts the value under "company_phone_number"; on success it logs an analytics event
 * and closes the dialog.
 */
package com.dorderio.app.fragments.tour

import app.setup.AccountSetupDialog
import app.billing2.AnalyticsLogger
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.dorderio.app.DialogScreen
import com.dorderio.app.utilities.submitForm
import com.dorderio.core.util.addOnTextChangedListener
import com.dorderio.core.util.trimmedText
import com.dorderio.core.util.onImeAction
import com.dorderio.certificates.R
import com.dorderio.app.utilities.hideKeyboard
import com.dorderio.app.utilities.showError
import helpers.fromHtml
import kotlinx.android.synthetic.main.dialog_setup_lead.*
import app.util.ThemeUtils.getString
import app.setup.AccountSetupDialogFragment

class SetupLead : AccountSetupDialogFragment() {
    override fun getDialogScreen(): DialogScreen = DialogScreen.SETUP_LEAD

    override fun getSelectedIndicator() = 2

    override val layoutRes: Int
        get() = R.layout.dialog_setup_lead

    override fun configureBuilder(builder: AlertDialog.Builder) {
        // The listener is empty because the real handler is set on the shown button in
        // onAlertDialogShown, so failed validation does not let the builder's default click
        // behaviour close the dialog.
        builder.setPositiveButton(R.string.submit) { _, _ -> }
    }

    override fun onAlertDialogShown(d: AlertDialog) {
        AccountSetupDialog.Helpers.consumeSetupOnStart(this)

        d.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener { submitPhoneNumber() }
    }

    fun submitPhoneNumber() {
        val views = arrayOf(
            etPhoneCountryCode,
            etPhoneNumber
        )

        views.forEach { it.hideKeyboard() }

        val countryCode = etPhoneCountryCode.trimmedText()
        val phoneNumber = etPhoneNumber.trimmedText()
        // Both checks run before returning, so each empty or short field shows its own error in
        // one pass.
        var failed = false

        if (countryCode.isEmpty()) {
            etPhoneCountryCode.showError(R.string.please_specify)
            failed = true
        }

        // At least four characters are needed: "123" is rejected and "1234" is accepted.
        if (phoneNumber.length < 4) {
            etPhoneNumber.showError(R.string.please_specify)
            failed = true
        }

        if (failed)
            return

        // A visible progress view means a send is in flight, so a second tap does nothing.
        if (progressMain?.visibility == View.VISIBLE)
            return

        // For code "44" and number "7700123" this gives "+44 7700123", with a space between the
        // parts.
        val e164 = "+$countryCode $phoneNumber"

        setProgressVisible(View.VISIBLE)

        activity?.submitForm(
            "company_phone_number" to e164,
            onError = {
                setProgressVisible(View.GONE)
                true
            }
        ) {
            AnalyticsLogger.logEventSimple("company_phone_number", true, true)
            dismiss()
        }
    }

    override fun initScreen(state: Bundle?) {
        AccountSetupDialog.Helpers.bindIndicators(this)

        // Closing skips this step; setup carries on once the dialog is dismissed.
        bClose.setOnClickListener { dismiss() }

        tvTitle.text = getString(R.string.our_business_solution_we_brand_may_be_suitable_for_your_organization).fromHtml()
        etPhoneNumber.onImeAction { submitPhoneNumber() }
        // Drop a leading zero; for "10" or "11" keep only the leading 1
        etPhoneCountryCode.addOnTextChangedListener { e ->
            when {
                e.startsWith('0') -> e.delete(0, 1)
                // delete(1, 2) removes only the second character, so a pasted "112" becomes "12".
                e.startsWith("10") || e.startsWith("11") -> e.delete(1, 2)
            }
        }
        etPhoneNumber.addOnTextChangedListener { e ->
            when {
                e.startsWith('0') -> e.delete(0, 1)
            }
        }
        etPhoneNumber.onImeAction { submitPhoneNumber() }
    }
}
