/*
 * FacebookSignInStoreSession posts this through uiThread after signOut has run. It reports the
 * caught throwable together with the Facebook token string, with the same other arguments as a
 * server-side failure report.
 */
package com.dorderio.app

import com.facebook.AccessToken

/**
 * Main-thread step that reports a Facebook sign-in storage failure as "android_error", passing the
 * token and the caught error along.
 */
internal class FacebookSignInStoreFailed(
    private val email: String?,
    private val newUser: Boolean,
    private val token: AccessToken,
    private val firstName: String?,
    private val thisRun: Throwable
) : (SignIn) -> Unit {
    override fun invoke(signIn: SignIn) { // main thread
        signIn.handleSignInFailure("fb", "android_error", email, newUser, token.token, firstName = firstName, error = thisRun)
    }
}
