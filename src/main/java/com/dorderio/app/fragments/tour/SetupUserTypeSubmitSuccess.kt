/*
 * Runs after the chosen UserType is submitted from UserTypeDialog. It logs the choice by its enum
 * name, uses the setup-start credit and moves the dialog on to the next screen.
 */
package com.dorderio.app.fragments.tour

import com.dorderio.app.DialogScreen
import com.dorderio.app.model.Incentive
import com.dorderio.app.model.UserType
import com.dorderio.core.util.enumName
import app.billing2.AnalyticsLogger
import app.model.IncentiveCredit.IncentiveCreditStore
import app.setup.UserTypeDialog

internal class SetupUserTypeSubmitSuccess(
    private val selection: UserType,
    private val dialog: UserTypeDialog
) : () -> Unit {
    /**
     * This mirrors the success path of the user type screen but closes the dialog to the next
     * dialog screen instead.
     */
    override fun invoke() {
        AnalyticsLogger.logEvent("dorderio_general_use", mapOf("value" to selection.enumName))

        IncentiveCreditStore.useCredit(Incentive.SETUP_START)

        // Only PERSONAL leads to SETUP_PROJECTS; every other user type goes to SETUP_BUSINESS.
        dialog.dismissToScreen(if (selection == UserType.PERSONAL) DialogScreen.SETUP_PROJECTS else DialogScreen.SETUP_BUSINESS, false)
    }
}
