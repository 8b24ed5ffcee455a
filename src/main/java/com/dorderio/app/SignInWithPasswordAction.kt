/*
 * Starts a credentials sign-in. It shows the progress indicator, then calls signInWithCredentials
 * with the email, password and autofill password. The response goes to SignInWithResponseAction,
 * which receives the same email Ref, first name and error callbacks.
 */
package com.dorderio.app

import android.view.View
import kotlin.jvm.internal.Ref

private class SignInWithPasswordAction(
    private val signIn: SignIn,
    private val email: Ref.ObjectRef<String?>,
    private val password: String,
    private val autoFillPassword: String,
    private val firstName: String?,
    private val onInvalidEmail: ((String?) -> Unit)?,
    private val onUserDoesNotExist: ((String) -> Unit)?,
    private val onWrongCredentials: ((String) -> Unit)?
) : () -> Unit {
    override fun invoke() {
        signIn.activity.setProgressVisibility(View.VISIBLE)

        signIn.signInWithCredentials(
            email = email.element,
            password = password, autoFillPassword = autoFillPassword,
            callback = SignInWithResponseAction(
                signIn, email, password, firstName,
                onInvalidEmail, onUserDoesNotExist, onWrongCredentials
            )
        )
    }
}
