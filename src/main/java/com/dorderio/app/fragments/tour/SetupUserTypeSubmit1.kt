package com.dorderio.app.fragments.tour

import android.view.View
import com.google.android.gms.common.api.ApiException
import setup.SetupUserType

internal class SetupUserTypeSubmit1(
    private val dialog: SetupUserType
) : (ApiException) -> Boolean {
    /**
     * Returning true after hiding the progress lets the user try the submission again.
     */
    override fun invoke(error: ApiException): Boolean {
        dialog.setProgressVisible(View.GONE)
        return true
    }
}
