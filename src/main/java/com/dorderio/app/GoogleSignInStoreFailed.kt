/*
 * GoogleSignInStoreSession posts this after signOut has run. The account's email, id token and
 * given name are read here on the main thread and passed as they are, null or not.
 */
package com.dorderio.app

import com.google.android.gms.auth.api.signin.GoogleSignInAccount

/**
 * Main-thread step that reports a Google storage failure as "android_error", with the account's
 * email, id token and given name.
 */
internal class GoogleSignInStoreFailed(
    private val account: GoogleSignInAccount,
    private val newUser: Boolean,
    private val thisRun: Throwable
) : (SignIn) -> Unit {
    override fun invoke(signIn: SignIn) { // main thread
        signIn.handleSignInFailure("g", "android_error", account.email, newUser, account.idToken, firstName = account.givenName, error = thisRun)
    }
}
