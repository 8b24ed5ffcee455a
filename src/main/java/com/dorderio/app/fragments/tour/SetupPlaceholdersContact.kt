/*
 * Shows a setup dialog step for the company website, email, phone number and two address lines,
 * prefilled from stored user details, and saves them before the setup flow moves on. No field is
 * required here: submit only guards against double submission and then sends all five trimmed
 * values through updateUserDetails. Its andDo block logs one analytics event per filled field and
 * advances the flow. While the user types, the phone field is normalized toward a leading plus
 * sign. Looked-up views are cached in viewCache until onDestroyView empties it.
 */
package com.dorderio.app.fragments.tour

import app.billing2.AnalyticsLogger
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import com.dorderio.app.DialogScreen
import com.dorderio.app.utilities.updateUserDetails
import com.dorderio.certificates.R
import com.dorderio.core.util.addOnTextChangedListener
import com.dorderio.core.util.onImeAction
import com.dorderio.core.util.trimmedText
import com.dorderio.core.view.TextInputEditText
import app.setup.AccountSetupDialog
import app.setup.SetupFlowDialog

class SetupPlaceholdersContact : PlaceholderDetailsSetup() {

    /**
     * Maps view ids to views under this fragment's root view; it is valid only for the current
     * view hierarchy.
     */
    @JvmField
    var viewCache = LinkedHashMap<Int, View>()

    override fun getDialogScreen() = DialogScreen.SETUP_PLACEHOLDERS_CONTACT

    /**
     * The empty listener only makes the button appear; the click is handled on the shown dialog so
     * that it does not dismiss the dialog by itself.
     */
    override fun configureBuilder(builder: AlertDialog.Builder) {
        super.configureBuilder(builder)

        // Clicks are handled in onAlertDialogShown
        builder.setPositiveButton(R.string.next) { _, _ -> }
    }

    /**
     * Submits the entered details.
     */
    fun submit() {
        // A visible progress view means a save is in flight, so further clicks or keyboard actions
        // are ignored until the callback hides it.
        if (findCachedView(R.id.progressMain)?.visibility == View.VISIBLE)
            return

        setProgressVisible(View.VISIBLE)

        // The casts need the inflated layout; a missing view makes them throw.
        val etWebsiteUrl = findCachedView(R.id.etWebsiteUrl) as TextInputEditText
        val webUrl = etWebsiteUrl.trimmedText()
        val etEmail = findCachedView(R.id.etEmail) as TextInputEditText
        val email = etEmail.trimmedText()
        val etPhone = findCachedView(R.id.etPhoneNumber) as TextInputEditText
        val phone = etPhone.trimmedText()
        val etAddress1 = findCachedView(R.id.etAddressLine1) as TextInputEditText
        val address1 = etAddress1.trimmedText()
        val etAddress2 = findCachedView(R.id.etAddressLine2) as TextInputEditText
        val address2 = etAddress2.trimmedText()

        // Empty strings are sent too, so a cleared field overwrites its stored value with empty
        // text. Only filled fields are logged: if just the email and phone are given, two events
        // are logged before the flow advances.
        activity?.updateUserDetails(
                "company_website" to webUrl,
                "company_email" to email,
                "company_phone_number" to phone,
                "address_line_1" to address1,
                "address_line_2" to address2,
                callback = {
                    setProgressVisible(View.GONE)
                    true
                },
                andDo = {
                    if (webUrl.isNotEmpty())
                        AnalyticsLogger.logEventSimple("company_website", true, true)
                    if (email.isNotEmpty())
                        AnalyticsLogger.logEventSimple("company_email", true, true)
                    if (phone.isNotEmpty())
                        AnalyticsLogger.logEventSimple("company_phone_number", true, true)
                    if (address1.isNotEmpty())
                        AnalyticsLogger.logEventSimple("address_line_1", true, true)
                    if (address2.isNotEmpty())
                        AnalyticsLogger.logEventSimple("address_line_2", true, true)

                    SetupFlowDialog.advance(this)
                }
        )
    }

    /**
     * Each field shows the first stored value for its key, or empty text when the key is missing,
     * null or empty.
     */
    override fun setPlaceholders(userDetails: Map<String, Collection<String>?>) {
        (findCachedView(R.id.etWebsiteUrl) as TextInputEditText).setText(userDetails["company_website"]?.firstOrNull() ?: "")
        (findCachedView(R.id.etEmail) as TextInputEditText).setText(userDetails["company_email"]?.firstOrNull() ?: "")
        (findCachedView(R.id.etPhoneNumber) as TextInputEditText).setText(userDetails["company_phone_number"]?.firstOrNull() ?: "")
        (findCachedView(R.id.etAddressLine1) as TextInputEditText).setText(userDetails["address_line_1"]?.firstOrNull() ?: "")
        (findCachedView(R.id.etAddressLine2) as TextInputEditText).setText(userDetails["address_line_2"]?.firstOrNull() ?: "")

        (findCachedView(R.id.etAddressLine2) as TextInputEditText).onImeAction {
            // Pressing the keyboard action on the last address line submits like the Next button.
            submit()
        }
    }

    override fun initScreen(savedInstanceState: Bundle?) {
        super.initScreen(savedInstanceState)

        // A non-empty value always starts with +; a 0 right after + or after +1 is removed
        (findCachedView(R.id.etPhoneNumber) as TextInputEditText).addOnTextChangedListener {
            // Only one branch applies per change. For example, typing 44 gives +44, +07 becomes
            // +7, +105 becomes +15, and +11 becomes +1.
            when {
                it.isNotEmpty() && !it.startsWith('+') -> it.insert(0, "+")
                it.startsWith("+0") -> it.delete(1, 2)
                // Deleting the character at index 2 drops the digit after +1.
                it.startsWith("+10") || it.startsWith("+11") -> it.delete(2, 3)
            }
        }
    }

    /**
     * Handles clicks on the shown dialog's button so that submit decides when the step is
     * finished.
     */
    override fun onAlertDialogShown(d: AlertDialog) {
        AccountSetupDialog.Helpers.consumeSetupOnStart(this)

        d.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener { submit() }
    }

    override fun getLoadingView() = findCachedView(R.id.bRefresh)

    override fun getResultsLayout() = findCachedView(R.id.llContent) as LinearLayout?

    fun findCachedView(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = this.view?.findViewById<View>(id) ?: return null
            viewCache[id] = view
        }
        return view
    }

    /**
     * Clearing the cache after the view is destroyed keeps a recreated view from being served
     * stale references.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun clearViewCache() {
        viewCache.clear()
    }
}
