package com.dorderio.app

import okhttp3.RequestBody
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
) : (RequestBody) -> Unit {
    override fun invoke(it: RequestBody) {
        signIn.signInWithGoogleAccount(
            account, emailConsent, languageCode, countryCode,
            it, reactivate, dismissSignUpConfirmation = emailConsent != null
        )
    }
}
