/*
 * Handles the server reply to a delete or deactivate request from SettingsActivity. It first
 * dismisses the dialog. On success, deactivation shows a toast and logs out, while deletion stores
 * a deleted flag and shows the deleted screen. On failure it reports a reason tag and the given
 * error string through a contact dialog.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.utilities.LogOutFlow
import com.dorderio.app.utilities.logOut2
import com.dorderio.app.utilities.showContactErrorDialog
import com.dorderio.app.utilities.showOnlineCheckToast
import com.dorderio.app.utilities.showSuggestContactDialog
import com.dorderio.app.utilities.userPrefs
import com.dorderio.certificates.R
import com.dorderio.core.util.showToastRes
import app.util.putBoolean
import app.util.ThemeUtils.getString
import app.networkcheck.ApiResponse

class ExecuteDeleteResult(
    private val activity: SettingsActivity,
    private val deactivateOnly: Boolean,
    private val baseReason: String,
    private val errorMessage: Int
) : (ApiResponse<*>) -> Unit {
    override fun invoke(response: ApiResponse<*>) {
        with(activity) {
            dismissDialog()

            // Code 204 is success for both modes. Code 206 counts only when deactivating, so a 206
            // on deletion goes to the error branch.
            if (response.code == 204 || (deactivateOnly && response.code == 206)) {
                if (deactivateOnly) {
                    showToastRes(R.string.profile_deactivated)
                    logOut2(LogOutFlow.ACTIVE, true)
                } else {
                    // The deleted flag is written before showDeleted runs.
                    userPrefs.putBoolean("prefsKeyDeletedInApp", true)
                    showDeleted()
                }
            } else if (!showOnlineCheckToast()) {
                if (response.code in 500..599)
                    showSuggestContactDialog("${baseReason}_${response.code}", getString(errorMessage))
                else
                    showContactErrorDialog("${baseReason}_${response.code}", errorMessage = getString(errorMessage))
            }
        }
    }
}
