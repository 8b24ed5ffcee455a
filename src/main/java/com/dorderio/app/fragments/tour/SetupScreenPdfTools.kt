/*
 * Lets the user pick any number of PDF tool uses from a button group and restores earlier picks
 * from cached user details. Each button's tag is the stored value, and goToNextPage sends one
 * pdf_specific_use pair per checked tag, logs each after success and finishes the activity.
 */
package com.dorderio.app.fragments.tour

import android.os.Bundle
import android.view.View
import app.billing2.AnalyticsLogger
import com.dorderio.app.Screen
import com.dorderio.app.model.Cache
import com.dorderio.app.utilities.updateAccountDetails
import com.dorderio.certificates.R
import com.dorderio.core.util.onLaidOut
import kotlinx.android.synthetic.main.fragment_setup_pdf_tools.*
import logging.logWarn
import org.jetbrains.anko.find
import app.setup.AccountSetupScreenFragment

class SetupScreenPdfTools : AccountSetupScreenFragment() {
    companion object {
        const val defaultCode = 0
    }

    override val screen = Screen.SETUP_PDF_TOOLS

    override fun goToNextPage() {
        if (isProgressHidden) {
            val llUserTools = llUserTools ?: return
            setProgressVisibility(View.VISIBLE)

            // The tag string of each checked button becomes one value, and the repeated key in the
            // vararg below carries several picks.
            val uses = llUserTools.checkedButtonIds.map { llUserTools.find<View>(it).tag.toString() }

            val a = activity

            if (a != null)
                updateAccountDetails(
                    a,
                    *uses.map { "pdf_specific_use" to it }.toTypedArray(),
                    onError = { _ ->
                        setProgressVisibility(View.GONE)
                        true
                    }
                ) {
                    for (use in uses)
                        AnalyticsLogger.logEvent("pdf_specific_use", mapOf("value" to use))

                    activity?.finish()
                }
        }
    }

    override fun onCreateView(savedInstanceState: Bundle?) {
        llUserTools.addOnButtonCheckedListener { group, _, _ -> setNextEnabled(group.checkedButtonIds.isNotEmpty()) }
        setNextEnabled(llUserTools.checkedButtonIds.isNotEmpty())

        val uses = Cache.userDetails?.get("pdf_specific_use")

        if (uses != null) {
            // Checking waits until the group has been laid out; a cached use with no matching tag
            // throws and is logged, while the others are still checked.
            llUserTools.onLaidOut {
                uses.forEach { use ->
                    try {
                        check(findViewWithTag<View>(use).id)
                    } catch (t: Throwable) {
                        logWarn(t)
                    }
                }
            }
        }
    }

    override fun getLayoutId() = R.layout.fragment_setup_pdf_tools
}
