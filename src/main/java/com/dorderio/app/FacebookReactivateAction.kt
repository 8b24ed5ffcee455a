/*
 * Runs when the user confirms reactivation after a Facebook 423. It shows the progress indicator
 * again, since FacebookSignInResponseHandler hid it, and resends through completeFacebookSignIn
 * with every captured input unchanged.
 */
package com.dorderio.app

import android.content.DialogInterface
import android.view.View
import com.facebook.AccessToken
import com.dorderio.app.utilities.RequestParams2

/**
 * Yes-button action for Facebook reactivation. It repeats completeFacebookSignIn with the original
 * inputs and reactivate = true.
 */
internal class FacebookReactivateAction(
    private val signIn: SignIn,
    private val postParams: RequestParams2,
    private val token: AccessToken,
    private val email: String?,
    private val firstName: String?,
    private val lastName: String?,
    private val enteredCustomEmail: Boolean,
    private val languageCode: String?,
    private val countryCode: String?,
    private val emailConsent: Boolean?,
    private val newUser: Boolean
) : (DialogInterface) -> Unit {
    override fun invoke(ignore: DialogInterface) {
        signIn.activity.setProgressVisibility(View.VISIBLE)
        // The arguments are positional and in a different order from the constructor's, so
        // changing completeFacebookSignIn's parameters needs care here.
        signIn.completeFacebookSignIn(
            token,
            emailConsent,
            email,
            firstName,
            lastName,
            languageCode,
            countryCode,
            postParams,
            enteredCustomEmail,
            reactivate = true,
            newUser = newUser
        )
    }
}
