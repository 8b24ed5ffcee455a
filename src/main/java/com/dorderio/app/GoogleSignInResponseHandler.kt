/*
 * Handles the server reply to a Google sign-in or registration. A matching success status with a
 * body starts GoogleSignInStoreSession in the background unless offline. A status from 400 to 500
 * either shows the reactivation prompt or logs and reports a failure, and then hides the progress
 * indicator. Other statuses go to handleRequestError. The email, id token and given name for every
 * report come from the account.
 */
package com.dorderio.app

import android.view.View
import app.networkcheck.ApiResponse
import com.dorderio.app.network.toSafeHtmlString
import com.dorderio.certificates.R
import com.dorderio.core.util.alertCompatResource
import com.dorderio.core.util.doAsyncDefault
import com.dorderio.core.util.showAlertDialog
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.dorderio.app.utilities.RequestParams2
import java.net.HttpURLConnection
import logging.e
import org.json.JSONObject

/**
 * Response handler for Google sign-in or registration.
 */
internal class GoogleSignInResponseHandler(
    private val reactivate: Boolean,
    private val newUser: Boolean,
    private val signIn: SignIn,
    private val account: GoogleSignInAccount,
    private val languageCode: String?,
    private val countryCode: String?,
    private val emailConsent: Boolean?,
    private val postParams: RequestParams2
) : (ApiResponse<JSONObject>) -> Unit {
    /**
     * Example: a reactivation for an existing user answered with 200 is not a success. Since 200
     * lies outside 400..500, it goes to handleRequestError.
     */
    override fun invoke(w: ApiResponse<JSONObject>) {
        val a = w.result

        // 202 is expected only when reactivating an existing user, and 200 in every other case.
        if (a != null && w.status == if (reactivate && !newUser) HttpURLConnection.HTTP_ACCEPTED else HttpURLConnection.HTTP_OK) {
            val applicationContext = signIn.activity.applicationContext

            // Offline, a success reply leads to no further action here.
            if (!signIn.isOfflineMode())
                signIn.doAsyncDefault(GoogleSignInStoreSession(account, applicationContext, w, newUser, languageCode, countryCode))
        } else {
            val statusCode = w.status

            when {
                // The range includes 500. Apart from 423 for an existing user, every status is
                // treated as a generic failure.
                statusCode in 400..500 -> {

                    when {
                        // Only existing users are offered reactivation.
                        statusCode == 423 && !newUser -> showAlertDialog(
                            signIn.activity.alertCompatResource(
                                R.string.your_account_is_currently_deactivated_reactivate_now_q,
                                R.string.reactivate_account_q,
                                GoogleReactivationPrompt(signIn, postParams, account, languageCode, countryCode, emailConsent, newUser)
                            )
                        )

                        else -> {
                            // The message says register or sign in according to newUser, and the
                            // body passes through toSafeHtmlString before logging.
                            e(Exception("Failed to ${if (newUser) "register" else "sign in"}: ${w.status} - ${w.result.toSafeHtmlString()}"))
                            // Unlike the Facebook handler, there is no special case for 400, 401,
                            // 404 or 409. All of them reach this generic report, with the status
                            // as text.
                            signIn.handleSignInFailure("g", w.status.toString(), account.email, newUser, account.idToken, firstName = account.givenName)
                        }
                    }

                    // This runs after either branch, so the progress indicator is hidden even
                    // while the reactivation dialog is showing.
                    signIn.activity.setProgressVisibility(View.GONE)
                }
                else -> signIn.handleRequestError("g", a, w.status, account.email, newUser, account.idToken, account.givenName)
            }
        }
    }
}
