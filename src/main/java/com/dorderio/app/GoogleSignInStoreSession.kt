/*
 * Runs off the main thread after GoogleSignInResponseHandler accepts a reply. It writes the Google
 * id token and email to preferences, hands the body to handleSignInResponse with an empty
 * password, and posts GoogleSignInCompleted on success. Any throwable is kept; then signOut runs
 * and GoogleSignInStoreFailed is posted with it.
 */
package com.dorderio.app

import android.content.Context
import android.content.SharedPreferences
import app.networkcheck.ApiResponse
import app.util.Prefs
import com.dorderio.app.utilities.handleSignInResponse
import com.dorderio.app.utilities.signOut
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import logging.printStackTrace
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread
import org.json.JSONObject

/**
 * Background job that stores a successful Google sign-in. On any failure it signs out and reports
 * the error.
 */
internal class GoogleSignInStoreSession(
    private val account: GoogleSignInAccount,
    private val context: Context,
    private val response: ApiResponse<JSONObject>,
    private val newUser: Boolean,
    private val languageCode: String?,
    private val countryCode: String?
) : (AnkoAsyncContext<SignIn>) -> Unit {
    override operator fun invoke(asyncContext: AnkoAsyncContext<SignIn>) { // background thread
        // Assigned only in the catch block. The rollback sits outside the try, so a throwable from
        // signOut escapes this job.
        var e: Throwable? = null

        try {
            val preferences: SharedPreferences = Prefs.getPreferences(null)
            // A null idToken throws here. That lands in the catch block, which signs out and
            // reports "android_error".
            Prefs.putString(preferences, "userProfileKeyGoogleToken", account.idToken!!)
            // A null email removes any previously stored email.
            if (account.email != null) Prefs.putString(Prefs.getPreferences(null), "user_email", account.email!!)
            else Prefs.remove(Prefs.getPreferences(null), "user_email")

            // The token and email are already written when this runs. A failure here therefore
            // leads to signOut with them in place.
            handleSignInResponse(
                context,
                response.result,
                "",
                newUser,
                true,
                languageCode, countryCode
            )

            // Reached only if no step above threw.
            asyncContext.uiThread(GoogleSignInCompleted(newUser))
        } catch (thisRun: Throwable) {
            thisRun.printStackTrace(6)
            e = thisRun
        }

        // The sign-out on the background thread comes before the UI reports the failure.
        if (e != null) {
            signOut(context, false)
            // The whole account is passed so that the failure report reads its email, id token and
            // given name on the main thread.
            asyncContext.uiThread(GoogleSignInStoreFailed(account, newUser, e))
        }
    }
}
