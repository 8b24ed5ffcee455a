/*
 * Passes the Google account, consent, locale, reactivate flag and the received request body on to
 * completeGoogleSignIn.
 */
package com.dorderio.app

import com.dorderio.app.utilities.RequestParams2
import com.google.android.gms.auth.api.signin.GoogleSignInAccount

/**
 * Continues Google sign-in once the sign-in request body arrives.
 */
private class GoogleAccountCallback(
    private val signIn: SignIn,
    private val account: GoogleSignInAccount,
    private val reactivate: Boolean,
    private val languageCode: String?,
    private val countryCode: String?,
    private val emailConsent: Boolean?
) : (RequestParams2) -> Unit {
    override fun invoke(it: RequestParams2) {
        // Any non-null emailConsent, even false, gives newUser = true; null gives false.
        signIn.completeGoogleSignIn(
            account, emailConsent, languageCode, countryCode,
            it, reactivate, newUser = emailConsent != null
        )
    }
}
