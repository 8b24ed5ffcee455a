/*
 * The builder block passed to alertCompatResource when a Facebook sign-in returns 423 for an
 * existing user. It forwards every captured input into FacebookReactivateAction for the yes button
 * and attaches the shared FacebookReactivationDeclined object for no.
 */
package com.dorderio.app

import android.content.DialogInterface
import com.dorderio.certificates.R
import com.facebook.AccessToken
import com.dorderio.app.utilities.RequestParams2
import org.jetbrains.anko.AlertBuilder

/**
 * Fills the Facebook reactivation dialog with its yes and no actions.
 */
internal class FacebookReactivationPrompt(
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
) : (AlertBuilder<DialogInterface>) -> Unit {
    override fun invoke(alert: AlertBuilder<DialogInterface>) {
        alert.positiveButton(
            R.string.yes,
            FacebookReactivateAction(signIn, postParams, token, email, firstName, lastName, enteredCustomEmail, languageCode, countryCode, emailConsent, newUser)
        )
        // Declining sends nothing and leaves the progress indicator hidden, since the handler
        // hides it after showing this dialog.
        alert.negativeButton(R.string.no, FacebookReactivationDeclined)
    }
}
