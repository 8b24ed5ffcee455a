package com.dorderio.app

import c6.x_2
import com.google.android.gms.auth.api.signin.GoogleSignInAccount

/**
 * Continues Google sign-in once the x_2 result arrives.
 */
private class GoogleAccountCallback(
    private val signIn: SignIn,
    private val account: GoogleSignInAccount,
    private val reactivate: Boolean,
    private val languageCode: String?,
    private val countryCode: String?,
    private val emailConsent: Boolean?
) : (x_2) -> Unit {
    override fun invoke(it: x_2) {
        signIn.signInWithGoogleAccount(
            account, emailConsent, languageCode, countryCode,
            it, reactivate, dismissSignUpConfirmation = emailConsent != null
        )
    }
}
