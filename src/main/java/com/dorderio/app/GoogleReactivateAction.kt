/*
 * The yes-button action that GoogleReactivationPrompt creates after a 423 for an existing Google
 * user. It shows the progress indicator again, because GoogleSignInResponseHandler hides it even
 * while the dialog is up. It then resends through completeGoogleSignIn with the same account and
 * inputs.
 */
package com.dorderio.app

import android.content.DialogInterface
import android.view.View
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.dorderio.app.utilities.RequestParams2

/**
 * Yes-button action for Google reactivation. It repeats completeGoogleSignIn with reactivate =
 * true.
 */
internal class GoogleReactivateAction(
    private val signIn: SignIn,
    private val postParams: RequestParams2,
    private val account: GoogleSignInAccount,
    private val languageCode: String?,
    private val countryCode: String?,
    private val emailConsent: Boolean?,
    private val newUser: Boolean
) : (DialogInterface) -> Unit {
    override fun invoke(ignore: DialogInterface) {
        signIn.activity.setProgressVisibility(View.VISIBLE)
        signIn.completeGoogleSignIn(account, emailConsent, languageCode, countryCode, postParams, reactivate = true, newUser = newUser)
    }
}
