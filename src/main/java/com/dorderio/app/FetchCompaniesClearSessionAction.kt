/*
 * Clears the session of the sign-in screen's activity when invoked as a callback.
 */
package com.dorderio.app

import com.dorderio.app.utilities.clearSession

class FetchCompaniesClearSessionAction(private val signIn: SignIn) : () -> Unit {
    override fun invoke() {
        signIn.activity.clearSession()
    }
}
