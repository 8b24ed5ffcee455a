/*
 * Starts Google sign-in through the sign-in screen's client. Before that, it stores the future PDF
 * fonts rights flag when the user is not coming from guest mode and holds those rights.
 */
package com.dorderio.app

import com.dorderio.app.utilities.getPrefs
import com.dorderio.app.utilities.hasFuturePdfFontsRights
import com.dorderio.core.util.set

class GoogleSignInAction(private val signIn: SignIn) : () -> Unit {
    override fun invoke() {
        if (!signIn.isRedirectFromGuest && hasFuturePdfFontsRights)
            getPrefs().set("prefsKeyHasAllFuturePdfFontsRights")

        with (signIn) {
            googleClient.startSignIn(activity)
        }
    }
}
