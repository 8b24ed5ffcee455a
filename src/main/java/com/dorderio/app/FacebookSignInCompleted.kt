/*
 * FacebookSignInStoreSession posts this through uiThread once storage succeeds. newUser is
 * forwarded unchanged to showEmailError.
 */
package com.dorderio.app

/**
 * Main-thread step after a successful Facebook sign-in that clears the error for the "fb" source.
 */
internal class FacebookSignInCompleted(
    private val newUser: Boolean
) : (SignIn) -> Unit {
    override fun invoke(signIn: SignIn) { // main thread
        signIn.showEmailError("fb", null, newUser)
    }
}
