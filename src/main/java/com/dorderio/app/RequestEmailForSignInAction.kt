/*
 * Checks an email entered for Facebook sign-in. A valid address continues the Facebook login with
 * the stored token and profile details, while an invalid one returns an error string resource ID.
 */
package com.dorderio.app

import com.dorderio.app.utilities.isValidEmail
import com.dorderio.certificates.R
import com.facebook.AccessToken

class RequestEmailForSignInAction(
    private val signIn: SignIn,
    private val facebookToken: AccessToken,
    private val firstName: String?,
    private val lastName: String?,
    private val languageCode: String?,
    private val countryCode: String?,
    private val emailConsent: Boolean?
) : (String) -> Int? {
    override fun invoke(email: String) = when {
        email.isValidEmail -> with(signIn) {
            onFacebookLogin(
                facebookToken,
                email,
                firstName,
                lastName,
                true,
                false,
                languageCode,
                countryCode,
                emailConsent
            )

            // A null result carries no error message, unlike the resource ID returned for an
            // invalid address.
            null
        }
        else -> R.string.please_enter_a_valid_email_address
    }
}
