/*
 * Error callback for the theme submission of SetupAppTheme: it ignores the response's content,
 * hides the dialog's progress and returns true.
 */
package com.dorderio.app.fragments.tour

import android.view.View
import app.networkcheck.ApiResponse

internal class SetupAppThemeSubmitError(private val dialog: SetupAppTheme) : (ApiResponse<Any>) -> Boolean {
    /**
     * Hides progress whatever the response holds; returning true reports the response as handled.
     */
    override fun invoke(response: ApiResponse<Any>): Boolean {
        dialog.setProgressVisibility(View.GONE)
        return true
    }
}
