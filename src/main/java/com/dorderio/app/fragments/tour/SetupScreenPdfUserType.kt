/*
 * Handles the setup screen that asks how the user generally works with PDFs, using a single-choice
 * toggle group. onCreateView wires the checked listener and enables Next only when a button is
 * already checked. It then restores the first cached "pdf_general_use" answer by matching it to a
 * button tag. goToNextPage reads the checked button's tag, adds free text for the "other" option,
 * submits the result, logs analytics and opens the PDF tools screen.
 */
package com.dorderio.app.fragments.tour

import app.billing2.AnalyticsLogger
import android.os.Bundle
import android.view.View
import com.dorderio.app.Screen
import com.dorderio.app.model.Cache
import com.dorderio.app.utilities.submitValues
import com.dorderio.certificates.R
import com.dorderio.core.util.trimmedText
import com.dorderio.core.util.onImeAction
import com.dorderio.core.util.toUpperUs
import com.dorderio.app.utilities.hideKeyboard
import com.dorderio.core.util.log
import com.dorderio.app.utilities.showError
import common.stackTraceString
import kotlinx.android.synthetic.main.fragment_setup_pdf_user_type.*
import app.setup.AccountSetupScreenFragment
import app.setup.PdfUserTypeToggleListener

class SetupScreenPdfUserType : AccountSetupScreenFragment() {

    override val screen = Screen.SETUP_PDF_USER_TYPE

    override fun getLayoutId(): Int = R.layout.fragment_setup_pdf_user_type

    override fun goToNextPage() {
        // Acts only while no submission is in progress, so repeated taps during a pending submit
        // do nothing.
        if (isProgressHidden) {
            val group = rgUserType ?: return
            val selectedButton = group.findViewById<View>(group.checkedButtonId)
            // The tag doubles as the submitted value and as the key onCreateView searches for when
            // restoring.
            val selection = selectedButton.tag.toString()
            val otherSelected = selection == rbOther.tag
            val otherText = if (otherSelected) etOther?.trimmedText() ?: "" else ""

            etOther?.hideKeyboard()

            // Choosing "other" with blank text only shows an error and submits nothing.
            if (otherSelected && otherText.isEmpty())
                etOther?.showError(R.string.must_not_be_empty)
            else {
                // Progress stays visible until the submit finishes; onError hides it so the
                // isProgressHidden guard lets the user retry.
                showProgress(View.VISIBLE)

                // For "other" the stored value is the other tag, a space, then the text, which is
                // the shape the restore code splits apart.
                activity?.submitValues(
                    "pdf_general_use" to selection + (if (otherSelected) " $otherText" else ""),
                    onError = { _ ->
                        showProgress(View.GONE)
                        true
                    }
                ) {
                    // Analytics gets the bare tag, and the free text goes in its own event.
                    AnalyticsLogger.event("pdf_general_use", mapOf("value" to selection))
                    if (otherSelected)
                        AnalyticsLogger.event("pdf_general_use_other", mapOf("value" to otherText))
                    openScreen(Screen.SETUP_PDF_TOOLS, false)
                }
            }
        }
    }

    override fun onCreateView(savedInstanceState: Bundle?) {
        rgUserType.addOnButtonCheckedListener(PdfUserTypeToggleListener(this))

        val checkedButtonIds = rgUserType.checkedButtonIds
        setNextEnabled(checkedButtonIds.isNotEmpty())

        etOther?.onImeAction {
            goToNextPage()
        }

        val userDetails = Cache.userDetails
        // Only the first stored value is used, upper-cased before it is matched against tags.
        val value = userDetails?.get("pdf_general_use")?.firstOrNull()?.toUpperUs()

        if (value != null) {
            var error: Throwable? = null
            try {
                // With no matching tag, findViewWithTag yields null and reading its id throws,
                // which sends control to the fallback below.
                rgUserType.check(rgUserType.findViewWithTag<View>(value).id)
            } catch (t: Throwable) {
                error = t
                log(2, stackTraceString(t))
            }

            // No button has the stored value as tag, so it may be the "other" option followed by the user's own text
            if (error != null) {
                // The prefix is removed without trimming, so the restored text keeps the
                // separating space.
                if (value.startsWith(rbOther.tag.toString())) {
                    etOther?.setText(value.removePrefix(rbOther.tag.toString()))
                    rbOther?.isChecked = true
                }
            }
        }
    }
}
