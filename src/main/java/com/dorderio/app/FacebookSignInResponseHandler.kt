/*
 * Handles the server reply to a Facebook sign-in or registration. A success with a body starts
 * FacebookSignInStoreSession in the background unless offline. Statuses from 400 to 500 pick one
 * outcome: the reactivation prompt, an email entry dialog, an email-exists message, a retry
 * through signInWithFacebook, or a logged failure. After any of these, the progress indicator is
 * hidden. Other statuses go to handleRequestError. The constructor inputs are kept so that a
 * prompt or a retry can rebuild the request.
 */
package com.dorderio.app

import android.text.InputType
import android.view.View
import app.networkcheck.ApiResponse
import app.util.ThemeUtils
import com.dorderio.app.network.toSafeHtmlString
import com.dorderio.certificates.R
import com.dorderio.core.util.alertCompatResource
import com.dorderio.core.util.doAsyncDefault
import com.dorderio.core.util.showAlertDialog
import com.dorderio.core.util.showEditTextDialog
import com.facebook.AccessToken
import com.dorderio.app.utilities.RequestParams2
import java.net.HttpURLConnection
import logging.e
import org.json.JSONObject

/**
 * Response handler for Facebook sign-in or registration.
 */
internal class FacebookSignInResponseHandler(
    private val reactivate: Boolean,
    private val newUser: Boolean,
    private val signIn: SignIn,
    private val token: AccessToken,
    private val firstName: String?,
    private val lastName: String?,
    private val enteredCustomEmail: Boolean,
    private val languageCode: String?,
    private val countryCode: String?,
    private val emailConsent: Boolean?,
    private val email: String?,
    private val postParams: RequestParams2
) : (ApiResponse<JSONObject>) -> Unit {
    /**
     * Example: reactivate = true with newUser = true expects 200, so a 202 reply goes to
     * handleRequestError. Reactivate = true with newUser = false needs 202.
     */
    override fun invoke(w: ApiResponse<JSONObject>) {
        val a = w.result

        // 202 is expected only when reactivating an existing user. New-user requests always expect
        // 200.
        if (a != null && w.status == if (reactivate && !newUser) HttpURLConnection.HTTP_ACCEPTED else HttpURLConnection.HTTP_OK) {
            val applicationContext = signIn.activity.applicationContext

            // Offline, a success reply is ignored here and the progress indicator is left as it
            // is.
            if (!signIn.isOfflineMode())
                signIn.doAsyncDefault(
                    FacebookSignInStoreSession(token, email, applicationContext, w, newUser, languageCode, countryCode, firstName)
                )
        } else {
            // The when below takes the first branch that matches, so a 423 for an existing user
            // never reaches the later checks.
            val statusCode = w.status

            when {
                // The range includes 500. Every 4xx/500 path hides the progress indicator
                // afterwards.
                statusCode in 400..500 -> {

                    when {
                        // Deactivation is only offered for existing users. A 423 for a new user
                        // falls to the generic failure branch.
                        statusCode == 423 && !newUser -> showAlertDialog(
                            signIn.activity.alertCompatResource(
                                R.string.your_account_is_currently_deactivated_reactivate_now_q,
                                R.string.reactivate_account_q,
                                FacebookReactivationPrompt(signIn, postParams, token, email, firstName, lastName, enteredCustomEmail, languageCode, countryCode, emailConsent, newUser)
                            )
                        )

                        // A 400 or 401 means no usable email was found, so the user is asked to
                        // type one in.
                        statusCode == HttpURLConnection.HTTP_BAD_REQUEST || statusCode == HttpURLConnection.HTTP_UNAUTHORIZED -> {
                            // Here the loading state receives newUser, whereas the email flow
                            // always passes false.
                            signIn.setLoadingState("fb", newUser)

                            // The "valid email" wording is only shown when the user typed the
                            // email and the server rejected its format. Otherwise the message says
                            // the email could not be taken from Facebook.
                            val message = if (enteredCustomEmail && w.status == HttpURLConnection.HTTP_BAD_REQUEST) {
                                // The message is compared with the exact server text. Any other
                                // 400 message falls back to the could-not-get wording.
                                if (w.result?.optString("message") == "Not a valid email") {
                                    ThemeUtils.getString(R.string.please_enter_a_valid_email_address)
                                } else {
                                    ThemeUtils.getString(R.string.could_not_get_email_from_fb)
                                }
                            } else {
                                ThemeUtils.getString(R.string.could_not_get_email_from_fb)
                            }

                            // The email typed into the dialog goes to RequestEmailForSignInAction.
                            // That action is built with the token and names, but without
                            // postParams, email, enteredCustomEmail or reactivate.
                            signIn.activity.showEditTextDialog(
                                ThemeUtils.getString(R.string.please_enter_your_email),
                                ThemeUtils.getString(R.string.e_mail),
                                message,
                                null,
                                InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
                                null,
                                RequestEmailForSignInAction(signIn, token, firstName, lastName, languageCode, countryCode, emailConsent)
                            )
                        }

                        // A conflict that is not about a deleted account
                        statusCode == HttpURLConnection.HTTP_CONFLICT &&
                            a?.optString("message")?.startsWith("delet", true) != true -> signIn.showEmailAlreadyExists("fb", email)

                        // An existing user who is not found is retried through the Facebook
                        // sign-in path, but not in offline mode.
                        statusCode == HttpURLConnection.HTTP_NOT_FOUND && !newUser -> {
                            // Offline, a 404 does nothing but hide the progress indicator. The
                            // retry passes the original email, names and enteredCustomEmail, but
                            // neither postParams nor newUser.
                            if (!signIn.isOfflineMode())
                                signIn.signInWithFacebook(token, email, firstName, lastName, enteredCustomEmail)
                        }
                        else -> {
                            // The log wording follows newUser, so registrations and sign-ins can
                            // be told apart.
                            e(Exception("Failed to ${if (newUser) "register" else "sign in"}: ${w.status} - ${w.result.toSafeHtmlString()}"))
                            // The Facebook token string and newUser travel with the failure, and
                            // the status goes as text, so 403 is sent as "403".
                            signIn.handleSignInFailure("fb", w.status.toString(), email, newUser, token.token, firstName = firstName)
                        }
                    }

                    // This runs after whichever branch matched. The indicator is therefore also
                    // hidden while the reactivation prompt or the email dialog is open, and after
                    // a 404 retry starts.
                    signIn.activity.setProgressVisibility(View.GONE)
                }
                else -> signIn.handleRequestError("fb", a, w.status, email, newUser, token.token, firstName)
            }
        }
    }
}
