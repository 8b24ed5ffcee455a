/*
 * Runs the email sign-in screen, which switches between a sign-in mode and a password-reset mode
 * on the same views. showResetPassword hides the password field, the remember-me box and the
 * forgot button, then rebinds bLogin. tryPopScreen undoes this. No field holds the mode: it is
 * read from bForgotPassword's visibility, saved under FORGOT_PASSWORD, and restored in onCreate.
 */
package com.dorderio.app.activity.main

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.dorderio.app.Dorderio
import com.dorderio.app.SignInActivity
import com.dorderio.app.model.Event
import com.dorderio.app.utilities.applyPrivacyConsent
import com.dorderio.app.utilities.isUserSignedIn
import com.dorderio.app.utilities.showKeyboard
import com.dorderio.app.utilities.test.signIn
import com.dorderio.certificates.R
import com.dorderio.core.base.runDelayed
import com.dorderio.core.util.addAfterTextChangedListener
import com.dorderio.core.util.trimmedText
import com.dorderio.core.util.onLaidOut
import com.dorderio.core.util.setFocusableState
import com.dorderio.core.util.onImeAction
import com.dorderio.core.view.TextInputEditText
import helpers.clearError
import com.dorderio.app.utilities.showError
import kotlinx.android.synthetic.main.activity_login.*
import app.util.Prefs

class LoginActivity : SignInActivity() {

    override fun getLayoutRes() = R.layout.activity_login

    /**
     * Re-enables the email field, which a prefilled address disables. It sets bLogin's top margin
     * to the forgot button's bottom padding, and tryPopScreen later resets that margin to 0.
     */
    fun showResetPassword() {
        setTitle(R.string.forgot_password)

        etEmail.isEnabled = true
        tilPassword.visibility = View.GONE

        bForgotPassword.visibility = View.GONE
        cbRememberMe.visibility = View.GONE
        signIn.button.resetPassword.set(bLogin)
        (bLogin.layoutParams as ViewGroup.MarginLayoutParams).topMargin = bForgotPassword.paddingBottom
        bLogin.setText(R.string.reset_password)
        bLogin.setOnClickListener(LoginClickListener(this, 0))
    }

    fun login() {
        listOf(etEmail, etPassword).forEach(TextInputEditText::clearError)

        // The remember-me choice is saved before validation, so it is kept even when the password
        // is empty or sign-in fails.
        Prefs.putBoolean(Prefs.getPreferences(null), "prefsKeyRememberMe", cbRememberMe.isChecked)

        when {
            // This check runs first, so with an empty password canSignIn is never consulted.
            etPassword.trimmedText().isEmpty() -> etPassword.showError(R.string.please_enter_password)
            canSignIn() -> {
                // When an email is rejected, a non-empty one gets the invalid-address error and an
                // empty one gets the enter-email error. Both email callbacks re-enable the field
                // so a locked address can be corrected.
                signInWithEmail(
                        etEmail.trimmedText(),
                        etPassword.trimmedText(),
                        null,
                        null,
                        onEmailRejected = {
                            etEmail.showError(if (it.isNotEmpty()) R.string.please_enter_a_valid_email_address else R.string.please_enter_your_email)
                            etEmail.isEnabled = true
                        },
                        onInvalidEmail = { _ ->
                            etEmail.showError(R.string.email_not_found)
                            etEmail.isEnabled = true
                        },
                        onFailure = { _ ->
                            etPassword.showError(R.string.incorrect_password)
                        }
                )
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setTitle(R.string.sign_in)

        // Saved state takes priority over the intent extra, so after recreation the screen returns
        // to its last mode.
        if ((savedInstanceState?.getBoolean("FORGOT_PASSWORD") ?: intent.getBooleanExtra("FORGOT_PASSWORD", false)))
            showResetPassword()
    }

    override fun onEventMainThread(event: Event) {
        // cmdContinueWithEmail closes the screen through finish, which also runs the debug reset.
        when (event.command) {
            "cmdContinueWithEmail" -> finish()
            else -> super.onEventMainThread(event)
        }
    }

    override fun finish() {
        if (Dorderio.debugEnabled) {
            Dorderio.debugEnabled = false
            Dorderio.activityCallback = null
        }

        super.finish()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // This is true exactly in reset mode, because only showResetPassword hides
        // bForgotPassword.
        outState.putBoolean("FORGOT_PASSWORD", bForgotPassword.visibility != View.VISIBLE)
    }

    /**
     * By precedence this reads super || (empty back stack && branch). In sign-in mode or with a
     * hidden view, it clears progress, applies consent false when signed out, and returns false.
     * In reset mode it restores the sign-in layout and returns true.
     */
    override fun tryPopScreen() =
        super.tryPopScreen() || supportFragmentManager.backStackEntryCount <= 0 && if (isViewHidden() || tilPassword.visibility != View.GONE) {
            setProgressVisibility(View.GONE)

            if (!isUserSignedIn())
                applyPrivacyConsent(false)

            false
        } else {
            setTitle(R.string.sign_in)

            tilPassword.visibility = View.VISIBLE
            bForgotPassword.visibility = View.VISIBLE
            cbRememberMe.visibility = View.VISIBLE
            signIn.button.signIn.set(bLogin)
            (bLogin.layoutParams as ViewGroup.MarginLayoutParams).topMargin = 0
            bLogin.setText(R.string.sign_in)
            bLogin.setOnClickListener(ButtonClickListener(this, 1))

            true
        }

    override fun onCreateView(savedInstanceState: Bundle?) {
        initSignIn()
        signIn.button.signIn.set(bLogin)
        signIn.button.forgotPassword.set(bForgotPassword)
        signIn.textField.email.set(etEmail)
        signIn.textField.password.set(etPassword)

        // The email entered on the landing screen
        intent.getStringExtra("item")?.let { savedEmail ->
            etEmail.setText(savedEmail)
            // A non-empty prefilled email locks the field, while an empty extra leaves it
            // editable.
            if (savedEmail.isNotEmpty())
                etEmail.isEnabled = false

            // On first creation only, it focuses the password when an email was given, otherwise
            // the email. The keyboard opens 100 ms after layout.
            if (savedInstanceState == null)
                (if (savedEmail.isNotEmpty()) etPassword else etEmail).onLaidOut(null) { field -> runDelayed(100L) { showKeyboard(field) } }
        }

        etPassword.onImeAction {
            bLogin.callOnClick()
        }

        etPassword.addAfterTextChangedListener {
            etPassword.clearError()
        }

        cbRememberMe.isChecked = Prefs.getPreferences(null).getBoolean("prefsKeyRememberMe", false)

        bLogin.setOnClickListener(ActivityClickListener(this, 2))
        bForgotPassword.setOnClickListener(LoginClickListener(this, 1))
    }

    override fun setActivityResultPending(pending: Boolean) {
        // While a result is pending, both fields become unfocusable.
        etEmail.setFocusableState(!pending)
        etPassword.setFocusableState(!pending)
    }
}
