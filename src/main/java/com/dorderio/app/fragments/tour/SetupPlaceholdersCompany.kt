/*
 * Shows a setup dialog step where the user enters a company name and up to three taglines,
 * prefilled from stored user details, and saves them before the setup flow moves on. The Next
 * button and the keyboard action on the last field both call submit. submit uses the progress view
 * as a busy guard, requires the name and short tagline, and then sends all four values through
 * updateUserDetails. Its andDo block logs one analytics event per filled field and advances the
 * flow. Looked-up views are kept in viewCache until onDestroyView empties it.
 */
package com.dorderio.app.fragments.tour

import app.billing2.AnalyticsLogger
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.dorderio.app.DialogScreen
import com.dorderio.app.utilities.MicroApp
import com.dorderio.app.utilities.microApp
import com.dorderio.app.utilities.updateUserDetails
import com.dorderio.certificates.R
import com.dorderio.core.util.onImeAction
import com.dorderio.core.util.trimmedText
import com.dorderio.core.view.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import app.setup.AccountSetupDialog
import app.setup.SetupFlowDialog
import helpers.clearError
import com.dorderio.app.utilities.showError

class SetupPlaceholdersCompany : PlaceholderDetailsSetup() {

    /**
     * Maps view ids to views found under this fragment's root view; the entries belong to one view
     * hierarchy, so they must not outlive it.
     */
    @JvmField
    var viewCache = LinkedHashMap<Int, View>()

    override fun getDialogScreen() = DialogScreen.SETUP_PLACEHOLDERS_COMPANY

    /**
     * An empty listener still makes the dialog show the button; the real listener is attached to
     * the shown dialog's button so that a click does not dismiss the dialog on its own.
     */
    override fun configureBuilder(builder: AlertDialog.Builder) {
        super.configureBuilder(builder)

        // Clicks are handled in onAlertDialogShown
        builder.setPositiveButton(R.string.next) { _, _ -> }
    }

    /**
     * Validates the entered details and submits them.
     */
    fun submit() {
        // A visible progress view means a submission is still running, so repeated clicks or
        // keyboard actions return here instead of sending the details twice.
        if (findCachedView(R.id.progressMain)?.visibility == View.VISIBLE)
            return

        setProgressVisible(View.VISIBLE)

        // These casts need the layout to be inflated, because a null lookup makes them throw.
        val etCompanyName = findCachedView(R.id.etCompanyName) as TextInputEditText
        val etShortTagline = findCachedView(R.id.etShortTagline) as TextInputEditText
        val etMediumTagline = findCachedView(R.id.etMediumTagline) as TextInputEditText
        val etLongTagline = findCachedView(R.id.etLongTagline) as TextInputEditText

        // Errors from an earlier attempt are cleared first, so only the current failures are
        // shown.
        arrayOf<TextView>(
                etCompanyName,
                etShortTagline,
                etMediumTagline,
                etLongTagline
        ).forEach { view ->
            view.clearError()
        }

        val companyName = etCompanyName.trimmedText()
        val shortTagline = etShortTagline.trimmedText()
        val mediumTagline = etMediumTagline.trimmedText()
        val longTagline = etLongTagline.trimmedText()

        // Both checks run before returning, so an empty name and an empty short tagline are
        // flagged together; the medium and long taglines may stay empty.
        var fail = false

        if (companyName.isEmpty()) {
            etCompanyName.showError(R.string.must_not_be_empty)
            fail = true
        }

        if (shortTagline.isEmpty()) {
            etShortTagline.showError(R.string.must_not_be_empty)
            fail = true
        }

        if (fail) {
            // Hiding the progress view again lets the guard at the top accept the next attempt.
            setProgressVisible(View.GONE)
            return
        }

        // All four values are sent, even empty ones. The callback hides the progress view, and
        // andDo logs per filled field; the first two checks there always pass because validation
        // has already rejected empty values. With only the long tagline empty, three events are
        // logged: company_name, slogan_short and slogan_medium.
        activity?.updateUserDetails(
                "company_name" to companyName,
                "slogan_short" to shortTagline,
                "slogan_medium" to mediumTagline,
                "slogan_long" to longTagline,
                callback = {
                    setProgressVisible(View.GONE)
                    true
                },
                andDo = {
                    if (companyName.isNotEmpty())
                        AnalyticsLogger.logEventSimple("company_name", true, true)
                    if (shortTagline.isNotEmpty())
                        AnalyticsLogger.logEventSimple("slogan_short", true, true)
                    if (mediumTagline.isNotEmpty())
                        AnalyticsLogger.logEventSimple("slogan_medium", true, true)
                    if (longTagline.isNotEmpty())
                        AnalyticsLogger.logEventSimple("slogan_long", true, true)

                    SetupFlowDialog.advance(this)
                }
        )
    }

    /**
     * Each field gets the first value stored under its key. When the key is missing, maps to null
     * or holds an empty collection, the field gets empty text.
     */
    override fun setPlaceholders(userDetails: Map<String, Collection<String>?>) {
        (findCachedView(R.id.etCompanyName) as TextInputEditText).setText(userDetails["company_name"]?.firstOrNull() ?: "")
        (findCachedView(R.id.etShortTagline) as TextInputEditText).setText(userDetails["slogan_short"]?.firstOrNull() ?: "")
        (findCachedView(R.id.etMediumTagline) as TextInputEditText).setText(userDetails["slogan_medium"]?.firstOrNull() ?: "")
        (findCachedView(R.id.etLongTagline) as TextInputEditText).setText(userDetails["slogan_long"]?.firstOrNull() ?: "")

        (findCachedView(R.id.etLongTagline) as TextInputEditText).onImeAction {
            // The keyboard action on the last field submits the same way as the Next button.
            submit()
        }
    }

    override fun initScreen(savedInstanceState: Bundle?) {
        super.initScreen(savedInstanceState)

        // For the LOGO micro app only the name and short tagline are shown; the hidden fields
        // still exist, and their text is still read and sent by submit.
        if (microApp == MicroApp.LOGO) {
            (findCachedView(R.id.tilMediumTagline) as TextInputLayout).visibility = View.GONE
            (findCachedView(R.id.tilLongTagline) as TextInputLayout).visibility = View.GONE
        }
    }

    override fun onAlertDialogShown(d: AlertDialog) {
        AccountSetupDialog.Helpers.consumeSetupOnStart(this)

        // Replaces the button's click handling with submit, which keeps the dialog open while
        // validation or saving runs.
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
     * The cache is emptied after the view is destroyed, so a recreated view never gets the old
     * views.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun clearViewCache() {
        viewCache.clear()
    }
}
