/*
 * Opens the feedback form prefilled with the user's email and given name when invoked. It passes
 * the sign-in flow, new-user flag, reason, token and error on to the form's callback.
 */
package com.dorderio.app

import com.dorderio.app.utilities.showFeedbackForm

private class CantSignInDialogAction(
    private val signIn: SignIn,
    private val email: String,
    private val givenName: String,
    private val flow: String,
    private val newUser: Boolean,
    private val reason: String,
    private val token: String?,
    private val error: Throwable?
) : () -> Unit {
    override fun invoke() {
        val activity = signIn.activity

        activity.showFeedbackForm(
            email = email, name = givenName,
            callback = CantSignInDialogJsonAction(flow, newUser, reason, token, error)
        )
    }
}
