package com.dorderio.app

import okhttp3.RequestBody
import com.facebook.AccessToken

/**
 * Continues Facebook sign-in once the sign-in request body arrives.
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
) : (RequestBody) -> Unit {
    override fun invoke(it: RequestBody) {
        signIn.signInWithFacebookAccount(
            token, emailConsent, email, firstName, lastName, languageCode, countryCode,
            it, enteredCustomEmail, reactivate, dismissSignUpConfirmation = emailConsent != null
        )
    }
}
