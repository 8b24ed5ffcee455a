/*
 * Runs on a background thread after a successful email sign-in. It passes the response body, the
 * password and the flags to handleSignInResponse, then posts an error-clearing step to SignIn. Any
 * throwable from that work triggers signOut and then a main-thread failure report with the reason
 * "android_error".
 */
package com.dorderio.app

import android.content.Context
import app.networkcheck.ApiResponse
import com.dorderio.app.utilities.handleSignInResponse
import com.dorderio.app.utilities.signOut
import logging.printStackTrace
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread
import org.json.JSONObject

/**
 * Background job that stores the successful email sign-in. If storing it fails, the partial
 * session is undone.
 */
internal class EmailSignInStoreSession(
    private val applicationContext: Context,
    private val w: ApiResponse<JSONObject>,
    private val password: String,
    private val email: String,
    private val firstName: String
) : (AnkoAsyncContext<SignIn>) -> Unit {
    override operator fun invoke(asyncContext: AnkoAsyncContext<SignIn>) { // background thread
        // Holds the caught throwable so the rollback runs outside the catch block. A throwable
        // thrown by signOut is therefore not caught by this job.
        var e: Throwable? = null

        try {
            // This runs off the main thread, so the email error is cleared by posting to the UI
            // thread afterwards.
            handleSignInResponse(applicationContext, w.result, password, false, true, null, null)
            asyncContext.uiThread { signIn -> signIn.showEmailError("email", null, false) }
        } catch (e1: Throwable) {
            e1.printStackTrace(6)
            e = e1
        }

        // The sign-out happens on this background thread before the failure is shown, so the UI
        // never reports a failure while a half-stored session remains.
        if (e != null) {
            signOut(applicationContext, false)
            // The reason "android_error" marks a local failure rather than a server status, and
            // the caught throwable is passed as error.
            asyncContext.uiThread { signIn ->
                signIn.handleSignInFailure("email", "android_error", email, firstName = firstName, error = e)
            }
        }
    }
}
