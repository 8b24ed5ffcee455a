/*
 * Reacts to a tap on the email button: it logs, hides the keyboard for the email field and, only
 * when the activity's canSignIn check passes, starts email sign-in with the trimmed address.
 */
package com.dorderio.app

import android.view.View
import com.dorderio.certificates.R
import com.dorderio.core.util.trimmedText
import com.dorderio.core.view.TextInputEditText
import com.dorderio.core.util.Logger2
import kotlin.jvm.internal.Ref

/**
 * Continues the sign-in with the entered email address and the auto-filled password, if any.
 */
class ContinueWithEmailClickListener(private val activity: LandingActivity, private val autoFillPassword: Ref.ObjectRef<String>) : View.OnClickListener {

    override fun onClick(btn: View) { with(activity) {
        Logger2.log("Continue with email")

        val etEmail = findViewById<TextInputEditText>(R.id.etEmail)

        Logger2.hideKeyboard(etEmail)

        if (canSignIn())
            // The password is read from the shared reference at tap time, and both failure
            // callbacks only hide the progress indicator.
            signInWithEmail(
                etEmail.trimmedText(),
                autoFillPassword.element,
                onFailure = { setProgressVisibility(View.GONE) },
                onInvalidEmail = { setProgressVisibility(View.GONE) }
            )
    } }
}
