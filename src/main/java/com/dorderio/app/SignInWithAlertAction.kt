/*
 * Sets up a yes/no alert. Yes shows progress and runs sign-in with the stored credentials,
 * callbacks and parameters, passing true as the last argument; no does nothing beyond the alert's
 * own dismissal.
 */
package com.dorderio.app

import android.content.DialogInterface
import android.view.View
import com.dorderio.app.utilities.RequestParams2
import com.dorderio.certificates.R
import org.jetbrains.anko.AlertBuilder

class SignInWithAlertAction(
    private val signIn: SignIn,
    private val postParams: RequestParams2,
    private val email: String,
    private val password: String,
    private val firstName: String?,
    private val onInvalidEmail: (String?) -> Unit,
    private val onUserDoesNotExist: (String?) -> Unit,
    private val onWrongCredentials: (String?) -> Unit
) : (AlertBuilder<DialogInterface>) -> Unit {
    override fun invoke(builder: AlertBuilder<DialogInterface>) {
        builder.positiveButton(R.string.yes) {
            // The indicator is shown before the sign-in call starts.
            signIn.activity.setProgressVisibility(View.VISIBLE)
            signIn.performSignIn(email, password, firstName, onInvalidEmail, onUserDoesNotExist, onWrongCredentials, postParams, true)
        }
        // The empty handler adds a no button with no action of its own.
        builder.negativeButton(R.string.no) { }
    }
}
