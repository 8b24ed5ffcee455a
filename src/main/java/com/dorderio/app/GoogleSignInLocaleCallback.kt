/*
 * Calls signInWithGoogle again once language and country codes are resolved. The two positional
 * flags are fixed to false and true.
 */
package com.dorderio.app

import com.google.android.gms.auth.api.signin.GoogleSignInAccount

private class GoogleSignInLocaleCallback(
    private val signIn: SignIn,
    private val googleAccount: GoogleSignInAccount
) : (String, String) -> Unit {
    override fun invoke(languageCode: String, countryCode: String) {
        signIn.signInWithGoogle(googleAccount, false, languageCode, countryCode, true)
    }
}
