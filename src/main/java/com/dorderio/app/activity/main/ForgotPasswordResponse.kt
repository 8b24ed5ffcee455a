/*
 * Handles the reply to a password-reset request: it hides LoginActivity's progress indicator, then
 * shows one of four dialogs. A body whose type is success gets the sent-email notice. Any other
 * body asks the user to check the address. A missing body leads to a contact suggestion or a
 * network error. A success or a 400–500 status sets loggedWarning, and after that a missing body
 * only brings the network error.
 */
package com.dorderio.app.activity.main

import android.view.View
import com.dorderio.app.utilities.GoogleAuthentication
import com.dorderio.app.utilities.showNetworkError
import com.dorderio.app.utilities.showSuggestContactDialog
import com.dorderio.certificates.R
import com.dorderio.core.util.alertCompatMessage
import com.dorderio.core.util.alertCompatResource
import com.dorderio.core.util.showAlertDialog
import app.billing2.Defaults
import app.networkcheck.ApiResponse
import org.json.JSONObject
import app.util.ThemeUtils.formatString
internal class ForgotPasswordResponse(val activity: LoginActivity) : (ApiResponse<JSONObject>) -> Unit {
    override fun invoke(response: ApiResponse<JSONObject>) {
        activity.setProgressVisibility(View.GONE)

        val json = response.result

        // optString returns an empty string when type is absent, so such a body is handled as a
        // failure.
        if (json != null && json.optString("type") == "success") {
            if (GoogleAuthentication.loggedWarning == false)
                GoogleAuthentication.loggedWarning = true

            activity.alertCompatMessage(
                activity.getString(R.string.we_have_sent_an_email_to_your_specified_address_etc) +
                        '\n' + activity.getString(R.string.if_you_are_having_trouble_locating_the_email_please_check_the_junk_folder),
                null,
                ForgotPasswordSuccessAlert
            ).showAlertDialog()
        } else {
            if (response.result != null) {
                activity.alertCompatResource(R.string.have_your_entered_your_email_correctly_q, R.string.hmm, ForgotPasswordFailAlert).showAlertDialog()
            } else {
                if (GoogleAuthentication.loggedWarning == false) {
                    // The range is inclusive. Status 404 gives a contact dialog tagged
                    // email_sign_in_404, and status 500 still qualifies, while 503 gets the
                    // network error.
                    if (response.status in 400..500) {
                        GoogleAuthentication.loggedWarning = true
                        GoogleAuthentication.loggedError = true
                        activity.showSuggestContactDialog("email_sign_in_${response.status}", formatString(R.string.could_not_connect_to_s_servers, Defaults.appName()))
                    } else
                        activity.showNetworkError()
                } else
                    activity.showNetworkError()
            }
        }
    }
}
