/*
 * Forwards to the sign-in screen's config fetch, passing along whether to proceed as a guest.
 */
package com.dorderio.app

class FetchConfigAndProceedAction(private val signIn: SignIn, private val asGuest: Boolean) : () -> Unit {
    override fun invoke() {
        signIn.fetchConfigAndProceed(asGuest)
    }
}
