/*
 * Configures the yes and no buttons of the deactivated-account alert for email sign-in.
 * EmailSignInResponseHandler passes it as the builder block to alertCompatResource when it
 * receives a 423. Every input is captured at construction, so a retry resends exactly what was
 * first sent.
 */
package com.dorderio.app

import android.content.DialogInterface
import android.view.View
import com.dorderio.certificates.R
import com.dorderio.app.utilities.RequestParams2
import org.jetbrains.anko.AlertBuilder

/**
 * Builds the reactivation prompt. Yes repeats the email sign-in with the same inputs and
 * reactivate = true, and No does nothing.
 */
internal class EmailReactivationPrompt(
    private val signIn: SignIn,
    private val postParams: RequestParams2,
    private val email: String,
    private val password: String,
    private val firstName: String,
    private val onInvalidEmail: ((String) -> Unit)?,
    private val onUserDoesNotExist: ((String) -> Unit)?,
    private val onWrongCredentials: (String) -> Unit
) : (AlertBuilder<DialogInterface>) -> Unit {
    override fun invoke(alert: AlertBuilder<DialogInterface>) {
        alert.positiveButton(R.string.yes) {
            // The progress indicator was hidden when the 423 arrived, so it is shown again before
            // the retry.
            signIn.activity.setProgressVisibility(View.VISIBLE)
            // onInvalidEmail and onUserDoesNotExist are forwarded even when null, so the retry
            // falls back in the same way as the first attempt.
            signIn.performSignIn(
                email,
                password,
                firstName,
                onInvalidEmail,
                onUserDoesNotExist,
                onWrongCredentials,
                postParams,
                reactivate = true
            )
        }
        // The handler is empty, so declining sends no request and leaves the progress indicator
        // hidden.
        alert.negativeButton(R.string.no) {}
    }
}
