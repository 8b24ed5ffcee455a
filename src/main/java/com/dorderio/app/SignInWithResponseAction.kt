/*
 * Runs the email sign-in once request parameters are supplied, reading the email from a shared
 * reference at call time and passing false as the last sign-in argument.
 */
package com.dorderio.app

import com.dorderio.app.utilities.RequestParams2
import kotlin.jvm.internal.Ref

class SignInWithResponseAction(
    private val signIn: SignIn,
    private val email: Ref.ObjectRef<String?>,
    private val password: String,
    private val firstName: String?,
    private val onInvalidEmail: ((String) -> Unit)?,
    private val onUserDoesNotExist: ((String) -> Unit)?,
    private val onWrongCredentials: ((String) -> Unit)?
) : (RequestParams2) -> Unit {
    override fun invoke(params: RequestParams2) {
        // The email is read from the reference when the action is invoked, not when it is built,
        // so later changes to the reference are seen.
        signIn.performSignIn(
            email.element,
            password,
            firstName,
            onInvalidEmail,
            onUserDoesNotExist,
            // Without a handler, a wrong password only ends the loading
            onWrongCredentials ?: { signIn.setLoadingState("email", false) },
            params,
            false
        )
    }
}
