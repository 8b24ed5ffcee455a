/*
 * Forwards the Facebook token, profile fields, locale, consent and reactivate flag to
 * completeFacebookSignIn, together with the request body it receives.
 */
package com.dorderio.app

import com.dorderio.app.utilities.RequestParams2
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
) : (RequestParams2) -> Unit {
    override fun invoke(it: RequestParams2) {
        // newUser comes from emailConsent alone: any non-null value, true or false, passes newUser
        // = true, while null passes false.
        signIn.completeFacebookSignIn(
            token, emailConsent, email, firstName, lastName, languageCode, countryCode,
            it, enteredCustomEmail, reactivate, newUser = emailConsent != null
        )
    }
}
