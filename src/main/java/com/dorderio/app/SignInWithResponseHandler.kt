/*
 * Interprets the server's answer to a Google sign-in or registration and routes each outcome to a
 * SignIn callback. A successful reply starts storing the session in the background, codes from 400
 * to 500 get a dedicated dialog, flow or error message, and anything else goes to
 * SignIn.handleRequestError.
 */
package com.dorderio.app

import android.view.View
import app.networkcheck.ApiResponse
import com.dorderio.app.utilities.RequestParams2
import com.dorderio.core.util.alertCompatResource
import com.dorderio.app.network.toSafeHtmlString
import com.dorderio.certificates.R
import com.dorderio.core.util.alertCompat
import com.dorderio.core.util.doAsyncDefault
import com.dorderio.core.util.showAlertDialog
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.dorderio.core.util.Logger2
import org.json.JSONObject
import java.net.HttpURLConnection

/**
 * Handles the server response to the Google sign in or registration request made in [SignIn.signInWith].
 */
class SignInWithResponseHandler(private val signIn: SignIn, private val account: GoogleSignInAccount, private val emailConsent: Boolean?, private val languageCode: String?, private val countryCode: String?, private val postParams: RequestParams2, private val reactivate: Boolean, private val newUser: Boolean) : (ApiResponse<JSONObject>) -> Unit {

    override fun invoke(response: ApiResponse<JSONObject>) {
        val body = response.body

        // Reactivating an existing account expects 202 Accepted, every other request 200 OK; for
        // example reactivate=true with newUser=true still expects 200, while a 200 reply to
        // reactivating an existing user fails this test and, being outside 400..500, reaches
        // handleRequestError.
        if (body != null && response.statusCode == (if (reactivate && !newUser) HttpURLConnection.HTTP_ACCEPTED else HttpURLConnection.HTTP_OK)) {
            val ctx = signIn.activity.applicationContext
            if (!signIn.isOfflineMode())
                signIn.doAsyncDefault(GoogleSignInStoreSession(account, ctx, response, newUser, languageCode, countryCode))
        } else {
            val statusCode = response.statusCode

            // The range is inclusive, so 500 is handled here rather than by handleRequestError.
            if (statusCode in 400..500) {
                when {
                    // Branches are tried in order; for a new user 423 and 404 fall through to the
                    // generic error branch, and a 409 with no body counts as an existing email
                    // because the null from the safe calls is not true.
                    statusCode == 423 && !newUser -> {
                        showAlertDialog(
                            signIn.activity.alertCompatResource(
                                R.string.your_account_is_currently_deactivated_reactivate_now_q,
                                R.string.reactivate_account_q,
                                GoogleReactivationPrompt(signIn, postParams, account, languageCode, countryCode, emailConsent, newUser)
                            )
                        )
                    }
                    // A conflict that is not about a deleted account
                    statusCode == 409 && body?.optString("message")?.contains("delet", true) != true ->
                        signIn.showEmailAlreadyExists("g", account.email)
                    // An existing user the server answers 404 for is handed to onGoogleSignIn,
                    // unless the session is in offline mode.
                    response.statusCode == 404 && !newUser ->
                        if (!signIn.isOfflineMode())
                            signIn.onGoogleSignIn(account)
                    else -> {
                        Logger2.e(Exception("Failed to ${if (newUser) "register" else "sign in"}: ${response.statusCode} - ${body.toSafeHtmlString()}"))
                        signIn.showSignInError(
                            "g",
                            response.statusCode.toString(),
                            account.email,
                            newUser,
                            account.idToken,
                            firstName = account.givenName
                        )
                    }
                }

                // The progress indicator is hidden here for every code in the range, not on the
                // handleRequestError path.
                signIn.activity.setProgressVisibility(View.GONE)
            } else
                signIn.handleRequestError("g", body, statusCode, account.email, newUser, account.idToken, account.givenName)
        }
    }
}
