/*
 * Routes the server's reply to an email/password sign-in. A success status with a body hands the
 * response to EmailSignInStoreSession on a background thread. Statuses from 400 to 500 split into
 * invalid email, wrong credentials, unknown user, the reactivation prompt, or a logged generic
 * failure. Anything else goes to signIn.handleRequestError. The request inputs are kept so that a
 * 423 can rebuild the same request through EmailReactivationPrompt.
 */
package com.dorderio.app

import android.view.View
import app.networkcheck.ApiResponse
import com.dorderio.app.network.toSafeHtmlString
import com.dorderio.app.utilities.GoogleAuthentication
import com.dorderio.certificates.R
import com.dorderio.core.util.alertCompatResource
import com.dorderio.core.util.doAsyncDefault
import com.dorderio.core.util.showAlertDialog
import com.dorderio.app.utilities.RequestParams2
import java.net.HttpURLConnection
import logging.e
import org.json.JSONObject

/**
 * Response handler for an email/password sign-in request. When reactivate is true the same request
 * is being resent after the user agreed to reactivate a deactivated account.
 */
internal class EmailSignInResponseHandler(
    private val reactivate: Boolean,
    private val signIn: SignIn,
    private val onInvalidEmail: ((String) -> Unit)?,
    private val onWrongCredentials: (String) -> Unit,
    private val email: String,
    private val onUserDoesNotExist: ((String) -> Unit)?,
    private val firstName: String,
    private val password: String,
    private val postParams: RequestParams2
) : (ApiResponse<JSONObject>) -> Unit {
    /**
     * Example: with reactivate = false, a 200 with a JSON body stores the session. A 202 goes to
     * handleRequestError, because 202 is outside 400..500.
     */
    override fun invoke(w: ApiResponse<JSONObject>) {
        val a = w.result

        // A reactivation request succeeds only with 202 Accepted, and a normal sign-in only with
        // 200 OK. A 200 on a reactivation, or a missing body, falls through to the error branches.
        if (a != null && w.status == if (reactivate) HttpURLConnection.HTTP_ACCEPTED else HttpURLConnection.HTTP_OK) {
            // Only the application context, not the activity, is handed to the background job, so
            // storing the session does not depend on the activity.
            val applicationContext = signIn.activity.applicationContext

            // Offline, a successful reply produces nothing further here: the progress indicator is
            // not changed and no callback runs.
            if (!signIn.isOfflineMode())
                // Nothing is processed in offline mode, so the session is never stored while
                // offline.
                signIn.doAsyncDefault(EmailSignInStoreSession(applicationContext, w, password, email, firstName))
        } else {
            // Examples of the routing below: a 404 lands in the 400..500 branch, while a 503 or a
            // 302 goes to handleRequestError.
            val statusCode = w.status

            when {
                // The range includes 500, so a 500 response is handled here rather than by
                // handleRequestError.
                statusCode in 400..500 -> run {
                    // Escalates an earlier Google warning into an error only once, and only when a
                    // warning was already logged.
                    if (GoogleAuthentication.loggedWarning == true && GoogleAuthentication.loggedError == false)
                        GoogleAuthentication.loggedError = true

                    // The indicator is hidden before every 4xx/500 branch, including the 423
                    // prompt. That is why the reactivation yes-button shows it again.
                    signIn.activity.setProgressVisibility(View.GONE)

                    when (w.status) {
                        HttpURLConnection.HTTP_UNAUTHORIZED,
                        HttpURLConnection.HTTP_BAD_REQUEST -> {
                            // The loading state is reset before either callback runs, so a
                            // callback can set it again.
                            signIn.setLoadingState("email", false)

                            // Only a 400 with this exact server message counts as an invalid
                            // email. Without an onInvalidEmail callback it falls back to the
                            // wrong-credentials path.
                            if (w.status == HttpURLConnection.HTTP_BAD_REQUEST && w.result?.optString("message") == "Not a valid email")
                                (onInvalidEmail ?: onWrongCredentials)(email)
                            else
                                onWrongCredentials(email)
                        }
                        HttpURLConnection.HTTP_NOT_FOUND -> { // User does not exist
                            // When a caller supplies onUserDoesNotExist, that callback takes over
                            // and the email loading state is left for it to reset.
                            if (onUserDoesNotExist != null) {
                                onUserDoesNotExist.invoke(email)
                            } else {
                                // Without the callback, a 404 is reported exactly like wrong
                                // credentials.
                                signIn.setLoadingState("email", false)
                                onWrongCredentials(email)
                            }
                        }
                        // 423 means the account is deactivated. Answering yes resends the same
                        // request with reactivate set.
                        423 -> { // Deactivated
                            showAlertDialog(
                                signIn.activity.alertCompatResource(
                                    R.string.your_account_is_currently_deactivated_reactivate_now_q,
                                    R.string.reactivate_account_q,
                                    EmailReactivationPrompt(signIn, postParams, email, password, firstName, onInvalidEmail, onUserDoesNotExist, onWrongCredentials)
                                )
                            )
                        }
                        else -> {
                            // Any other 4xx, or 500, is logged and reported with the status code
                            // as the failure reason.
                            e(Exception("Failed to sign in: ${w.status} - ${w.result.toSafeHtmlString()}"))
                            // The status is passed as the reason text, so 403 becomes "403" and
                            // 500 becomes "500". The exception is logged before the UI is told.
                            signIn.handleSignInFailure("email", w.status.toString(), email, firstName = firstName)
                        }
                    }
                }
                else -> signIn.handleRequestError("email", a, w.status, email, firstName = firstName)
            }
        }
    }
}
