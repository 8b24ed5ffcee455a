package com.dorderio.app.fragments.tour

import android.view.View
import com.google.android.gms.common.api.ApiException
import app.setup.UserTypeDialog

internal class SetupUserTypeSubmit1(
    private val dialog: UserTypeDialog
) : (ApiException) -> Boolean {
    /**
     * Returning true after hiding the progress lets the user try the submission again.
     */
    override fun invoke(error: ApiException): Boolean {
        dialog.setProgressVisible(View.GONE)
        return true
    }
}
