package com.dorderio.app

import android.content.DialogInterface
import com.dorderio.certificates.R
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.dorderio.app.utilities.RequestParams2
import org.jetbrains.anko.AlertBuilder

/**
 * Fills the Google reactivation dialog with its yes and no actions.
 */
internal class SignInWith6_2(
    private val signIn: SignIn,
    private val postParams: RequestParams2,
    private val account: GoogleSignInAccount,
    private val languageCode: String?,
    private val countryCode: String?,
    private val emailConsent: Boolean?,
    private val newUser: Boolean
) : (AlertBuilder<DialogInterface>) -> Unit {
    override fun invoke(alert: AlertBuilder<DialogInterface>) {
        alert.positiveButton(
            R.string.yes,
            SignInWith6_2_1(signIn, postParams, account, languageCode, countryCode, emailConsent, newUser)
        )
        alert.negativeButton(R.string.no, SignInWith6_2_2)
    }
}
