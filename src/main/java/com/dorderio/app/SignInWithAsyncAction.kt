/*
 * Runs in a background context to save the login from an API response body, then clears the email
 * error on the UI thread. Any throwable from that step is logged and kept. A kept error hides the
 * loading dialog and passes the error to the failure handler under the email flow with an
 * android_error reason.
 */
package com.dorderio.app

import android.content.Context
import app.networkcheck.ApiResponse
import com.dorderio.app.utilities.hideLoadingDialog
import com.dorderio.app.utilities.saveLogin
import com.dorderio.core.util.logError
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread
import org.json.JSONObject

class SignInWithAsyncAction(
    private val context: Context,
    private val response: ApiResponse<JSONObject?>,
    private val password: String,
    private val email: String,
    private val firstName: String?
) : (AnkoAsyncContext<SignIn>) -> Unit {
    override fun invoke(bg: AnkoAsyncContext<SignIn>) {
        // Only the catch block sets this, so null means the try block finished without throwing.
        var error: Throwable? = null

        try {
            context.saveLogin(response.body, password, fromSignIn = true)

            bg.uiThread {
                it.showEmailError("email", null, false)
            }
        } catch (e: Throwable) {
            error = e
            e.logError(6)
        }

        if (error != null) {
            context.hideLoadingDialog(false)

            bg.uiThread {
                it.handleSignInFailure(
                    "email",
                    "android_error",
                    email,
                    error = error,
                    firstName = firstName
                )
            }
        }
    }
}
