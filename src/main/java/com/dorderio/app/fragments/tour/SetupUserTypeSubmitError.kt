/*
 * Error callback for the user type submission of UserTypeDialog: it hides the dialog's progress
 * whatever the error holds and returns true.
 */
package com.dorderio.app.fragments.tour

import android.view.View
import app.networkcheck.ApiResponse
import app.setup.UserTypeDialog

internal class SetupUserTypeSubmitError(
    private val dialog: UserTypeDialog
) : (ApiResponse<out Any>) -> Boolean {
    /**
     * Returning true after hiding the progress lets the user try the submission again.
     */
    override fun invoke(error: ApiResponse<out Any>): Boolean {
        dialog.setProgressVisible(View.GONE)
        return true
    }
}
