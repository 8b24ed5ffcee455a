/*
 * The builder block handed to alertCompatResource when GoogleSignInResponseHandler receives a 423
 * for an existing user. It builds a GoogleReactivateAction from the account and the captured
 * inputs for yes, and attaches the shared GoogleReactivationDeclined object for no.
 */
package com.dorderio.app

import android.content.DialogInterface
import com.dorderio.certificates.R
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.dorderio.app.utilities.RequestParams2
import org.jetbrains.anko.AlertBuilder

/**
 * Fills the Google reactivation dialog with its yes and no actions.
 */
internal class GoogleReactivationPrompt(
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
            GoogleReactivateAction(signIn, postParams, account, languageCode, countryCode, emailConsent, newUser)
        )
        // Declining leaves the progress indicator hidden, as the handler left it.
        alert.negativeButton(R.string.no, GoogleReactivationDeclined)
    }
}
