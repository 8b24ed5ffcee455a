/*
 * Runs off the main thread after FacebookSignInResponseHandler accepts a reply. It saves the
 * Facebook token and email to preferences, passes the response body to handleSignInResponse, and
 * posts FacebookSignInCompleted on success. Any throwable from these steps is kept; then signOut
 * runs and FacebookSignInStoreFailed is posted.
 */
package com.dorderio.app

import android.content.Context
import app.networkcheck.ApiResponse
import app.util.Prefs
import com.dorderio.app.utilities.handleSignInResponse
import com.dorderio.app.utilities.signOut
import com.facebook.AccessToken
import logging.printStackTrace
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread
import org.json.JSONObject

/**
 * Background job that stores a successful Facebook sign-in. On any failure it signs out and
 * reports the error.
 */
internal class FacebookSignInStoreSession(
    private val token: AccessToken,
    private val email: String?,
    private val context: Context,
    private val response: ApiResponse<JSONObject>,
    private val newUser: Boolean,
    private val languageCode: String?,
    private val countryCode: String?,
    private val firstName: String?
) : (AnkoAsyncContext<SignIn>) -> Unit {
    override operator fun invoke(asyncContext: AnkoAsyncContext<SignIn>) { // background thread
        // Set only in the catch block. The rollback below sits outside the try, so a throwable
        // from signOut is not caught by this job.
        var e: Throwable? = null

        try {
            // The token and email are saved before handleSignInResponse. A null email removes any
            // stale stored email rather than keeping an old one.
            Prefs.putString(Prefs.getPreferences(null), "userProfileKeyFacebookToken", token.token)
            // These writes happen before handleSignInResponse, so if that call fails, the token
            // and email are already written when signOut runs.
            if (email != null) Prefs.putString(Prefs.getPreferences(null), "user_email", email)
            else Prefs.remove(Prefs.getPreferences(null), "user_email")

            // Facebook sign-in has no password, so an empty string is passed.
            handleSignInResponse(
                context,
                response.result,
                "",
                newUser,
                true,
                languageCode, countryCode
            )

            // Reached only when every step above finished without throwing.
            asyncContext.uiThread(FacebookSignInCompleted(newUser))
        } catch (thisRun: Throwable) {
            thisRun.printStackTrace(6)
            e = thisRun
        }

        // Rolls back through signOut before the failure is posted to the UI.
        if (e != null) {
            signOut(context, false)
            // The local var is smart-cast to non-null here because nothing changes it after the
            // check.
            asyncContext.uiThread(FacebookSignInStoreFailed(email, newUser, token, firstName, e))
        }
    }
}
