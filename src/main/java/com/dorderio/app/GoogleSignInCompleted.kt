/*
 * GoogleSignInStoreSession posts this through uiThread after storage succeeds. newUser is passed
 * unchanged to showEmailError.
 */
package com.dorderio.app

/**
 * Main-thread step after a successful Google sign-in that clears the error for the "g" source.
 */
internal class GoogleSignInCompleted(
    private val newUser: Boolean
) : (SignIn) -> Unit {
    override fun invoke(signIn: SignIn) { // main thread
        signIn.showEmailError("g", null, newUser)
    }
}
