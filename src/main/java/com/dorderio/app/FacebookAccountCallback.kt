package com.dorderio.app

import c6.x_2
import com.facebook.AccessToken

/**
 * Continues Facebook sign-in once the x_2 result arrives.
 */
private class FacebookAccountCallback(
    private val signIn: SignIn,
    private val token: AccessToken,
    private val email: String,
    private val firstName: String,
    private val lastName: String,
    private val enteredCustomEmail: Boolean,
    private val reactivate: Boolean,
    private val languageCode: String?,
    private val countryCode: String?,
    private val emailConsent: Boolean?
) : (x_2) -> Unit {
    override fun invoke(it: x_2) {
        signIn.signInWithFacebookAccount(
            token, emailConsent, email, firstName, lastName, languageCode, countryCode,
            it, enteredCustomEmail, reactivate, dismissSignUpConfirmation = emailConsent != null
        )
    }
}
