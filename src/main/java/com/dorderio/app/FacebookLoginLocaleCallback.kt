/*
 * Retries Facebook login once a language and country have been resolved. It passes them with the
 * stored token and profile fields. The reactivate argument is always false and the last positional
 * argument is always true.
 */
package com.dorderio.app

import com.facebook.AccessToken

private class FacebookLoginLocaleCallback(
    private val signIn: SignIn,
    private val token: AccessToken,
    private val email: String,
    private val firstName: String,
    private val lastName: String,
    private val enteredCustomEmail: Boolean
) : (String, String) -> Unit {
    override fun invoke(languageCode: String, countryCode: String) {
        signIn.onFacebookLogin(
            token, email, firstName, lastName,
            enteredCustomEmail, false, languageCode, countryCode, true
        )
    }
}
