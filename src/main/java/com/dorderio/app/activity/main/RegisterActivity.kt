/*
 * Runs the email sign-up screen and hands Facebook or Google accounts on to social registration.
 * It checks the name, email and password on the device, then posts them to "business/users". On
 * success it stores the session in the background. A 409 or 401 answer falls back to signing in
 * with the same credentials. The `Registration` interface shares this layout's views through the
 * overridden properties. When `needsConsent()` holds, social accounts go to
 * `SocialRegisterActivity` together with the consent choices instead of signing in here.
 */
package com.dorderio.app.activity.main

import analytics.Analytics
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.resources.EnvironmentConfig.getApiUrl as apiUrl
import com.dorderio.app.Dorderio
import com.dorderio.app.DialogScreen
import com.dorderio.app.SignInActivity
import com.dorderio.app.model.Event
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.network.toSafeHtmlString
import com.dorderio.app.utilities.canBrowseAsGuest
import com.dorderio.app.utilities.clearCookies
import com.dorderio.app.utilities.clearSession
import com.dorderio.app.utilities.isSignedIn
import com.dorderio.app.utilities.isValidEmail
import com.dorderio.app.utilities.needsConsent
import com.dorderio.app.utilities.openSupport
import com.dorderio.app.utilities.receivedClientError
import com.dorderio.app.utilities.showKeyboard
import com.dorderio.app.utilities.storeSession
import com.dorderio.app.utilities.test.register
import com.dorderio.app.utilities.usageLocale
import com.dorderio.certificates.R
import com.dorderio.core.base.runDelayed
import com.dorderio.core.util.doAsync
import com.dorderio.core.util.onImeAction
import com.dorderio.core.util.onLaidOut
import com.dorderio.core.util.onTextChanged
import com.dorderio.core.util.setInputEnabled
import com.dorderio.core.util.textString
import com.dorderio.core.view.Button
import com.dorderio.core.view.CheckBox
import com.dorderio.core.view.TextInputEditText
import com.facebook.AccessToken
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import helpers.clearError
import com.dorderio.core.util.log
import helpers.reportException
import com.dorderio.app.utilities.showError
import ui.showErrorText
import kotlinx.android.synthetic.main.activity_register.*
import locale.localize
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.uiThread
import org.json.JSONObject
import app.util.formatString

/**
 * Maps the abstract views of `Registration` onto this layout's synthetic views, and passes each
 * shared lifecycle hook to both parents.
 */
class RegisterActivity : SignInActivity(), Registration {
//region Views
    override val termsView: com.dorderio.core.view.TextView
        get() = tvTerms
    /**
     * The language row is `llTerms` and the country row is `llPrivacy`, so hiding `languageLayout`
     * or `countryLayout` hides those layouts.
     */
    override val languageLayout: LinearLayout
        get() = llTerms
    override val emailConsent: CheckBox
        get() = cbEmailNotifications
    override val termsConsent: CheckBox
        get() = cbTerms
    override val languageInput: TextInputEditText
        get() = etLanguage
    override val countryLayout: LinearLayout
        get() = llPrivacy
    override val privacyView: com.dorderio.core.view.TextView
        get() = tvPrivacy
    override val privacyConsent: CheckBox
        get() = cbPrivacy
    override val countryInput: TextInputEditText
        get() = etCountry
    override val submitButton: Button
        get() = bRegister
    override fun getLayoutRes(): Int = R.layout.activity_register
//endregion

//region Lifecycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.register)
    }

    override fun onCreateView(savedInstanceState: Bundle?) {
        // Kotlin requires the `super<...>` qualifiers because both supertypes implement
        // `onCreateView`; the `SignInActivity` setup runs before the `Registration` setup.
        super<SignInActivity>.onCreateView(savedInstanceState)
        super<Registration>.onCreateView(savedInstanceState)

        // Hands each interactive view to the `register` holders from the test utilities.
        register.button.signInGoogle.set(googleLoginButton)
        register.button.signInFacebook.set(facebookLoginButton)
        register.button.register.set(submitButton)
        register.checkBox.emailNotifications.set(emailConsent)
        register.checkBox.terms.set(termsConsent)
        register.checkBox.privacy.set(privacyConsent)
        register.textField.email.set(etEmail)
        register.textField.password.set(etPassword)
        register.textField.name.set(etName)
        register.textField.language.set(languageInput)
        register.textField.country.set(countryInput)

        // The email typed on the landing screen
        val presetEmail = intent.getStringExtra("item")

        // Fills the email field with the address passed in the "item" extra, when there is one.
        presetEmail?.let { etEmail.setText(it) }

        // The keyboard opens only on a fresh start, not after a restore. It waits for layout plus
        // 100 ms and focuses the name field when an email was preset, otherwise the email field.
        if (savedInstanceState == null) {
            (if (presetEmail.isNullOrEmpty()) etEmail else etName).onLaidOut(null) { field ->
                runDelayed(100L) { showKeyboard(field) }
            }
        }

        // The language and country rows stay visible only if consent is required and a password is
        // already present, as after a restore.
        if (etPassword.textString().isEmpty() || !needsConsent()) {
            languageLayout.visibility = View.GONE
            countryLayout.visibility = View.GONE
        }

        if (canBrowseAsGuest()) {
            bExplore.visibility = View.VISIBLE
            bExplore.setOnClickListener { continueAsGuest(false) }
        }

        if (needsConsent()) {
            // If guest browsing did not make `bExplore` visible, INVISIBLE hides it while it still
            // takes up its layout space.
            tvDisclaimer.visibility = View.GONE
            if (bExplore.visibility != View.VISIBLE)
                bExplore.visibility = View.INVISIBLE

            // Consent options only show up once a password is being typed
            etPassword.onTextChanged { s, _, _, _ ->
                if (s.isNotEmpty()) {
                    emailConsent.visibility = View.VISIBLE
                    languageLayout.visibility = View.VISIBLE
                    countryLayout.visibility = View.VISIBLE
                }
            }
        }

        // The keyboard action on the password field opens the country picker instead of
        // submitting.
        etPassword.onImeAction {
            showDialog(DialogScreen.COUNTRY_PICKER)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Registration state is written before the base class saves its own state.
        saveState(outState)
        super<SignInActivity>.onSaveInstanceState(outState)
    }

    override fun onEventMainThread(event: Event) {
        // `Registration` handles the event first, then the base activity.
        handleEvent(event)
        super<SignInActivity>.onEventMainThread(event)
    }

    override fun finish() {
        // Leaving this screen turns off debug mode and drops the activity callback, but only if
        // debug mode was on.
        if (Dorderio.debugEnabled) {
            Dorderio.debugEnabled = false
            Dorderio.activityCallback = null
        }
        super.finish()
    }

    /**
     * If the base class does not consume the back press and no fragments are stacked, the progress
     * bar is hidden and cookies are cleared for a user who is not signed in. It returns false in
     * that case, so the back press goes on.
     */
    override fun tryPopScreen(): Boolean =
        super<SignInActivity>.tryPopScreen() || when (supportFragmentManager.backStackEntryCount) {
            0 -> {
                setProgressVisibility(View.GONE)
                if (!isSignedIn())
                    clearCookies(this, false)
                false
            }
            else -> false
        }
//endregion

//region Events
    override fun signUp(languageCode: String, countryCode: String, newsletter: Boolean) = registerWith(languageCode, countryCode, newsletter)

    /**
     * All three checks run before the code stops, so every field that fails shows its error at the
     * same time. A request is sent only if none failed.
     */
    fun registerWith(languageCode: String, countryCode: String, entiredCustomEmail: Boolean) {
        arrayOf<TextView>(etName, etEmail, etPassword).forEach { it.clearError() }

        var error = false
        val name = etName.textString()
        val email = etEmail.textString()
        val password = etPassword.textString()
        val emailProvider = email.substringAfter('@')

        if (name.isEmpty()) {
            error = true
            etName.showError(R.string.please_enter_a_name)
        }

        if (!email.isValidEmail) {
            error = true
            etEmail.showError(R.string.please_enter_a_valid_email_address)
        } else if (!Dorderio.emailBlacklist.isNullOrEmpty() && emailProvider in Dorderio.emailBlacklist!!) {
            error = true
            Analytics.track("blacklisted_provider", mapOf("provider" to emailProvider))
            etEmail.showError(R.string.please_enter_a_valid_email_address)
        }

        // Passwords need at least 8 characters; the message is localized with `usageLocale()`.
        if (password.length < 8) {
            error = true
            etPassword.showErrorText(localize(formatString(R.string.at_least_d_characters, 8), usageLocale()))
        }

        if (!error) {
            setProgressVisibility(View.VISIBLE)

            // Everything after the first space counts as the last name
            val firstName = name.substringBefore(' ')
            signInWithSocial(
                provider = "email",
                firstName = firstName,
                lastName = if (firstName.length != name.length) name.substringAfter(' ') else null,
                email = email,
                password = password,
                language = languageCode,
                countryCode = countryCode,
                enteredCustomEmail = entiredCustomEmail
            ) { body ->
                Registration.storePreSignInLocale(languageCode, countryCode)
                // The tags are read on the main thread before the request. A null tag turns into
                // the string "null".
                val selectedLanguage = languageInput.tag.toString()
                val selectedCountry = countryInput.tag.toString()

                FirestarterK<JSONObject>(
                    this, "business/users", body, apiUrl(), true, readErrorBody = true, retry = true
                ) callback@{ response ->
                    if (response.result != null && (response.status == 200 || response.status == 201)) {
                        val context = applicationContext
                        doAsync {
                            // `storeSession` runs off the main thread with the application
                            // context. Sign-in completes on the UI thread only if storing did not
                            // throw.
                            val failure = try {
                                storeSession(context, response.result, password, true, true, selectedLanguage, selectedCountry)
                                uiThread { it.completeSignIn("email", null, true) }
                                null
                            } catch (t: Throwable) {
                                log(t, 6)
                                t
                            }

                            // If storing fails, the exception is reported with the status and the
                            // sanitized body. The partial session is cleared and the failure is
                            // sent to `handleSignInFailure` together with the throwable.
                            failure?.run {
                                reportException(Exception("Failed to parse response from registration: ${response.status} - ${response.result.toSafeHtmlString()}"))
                                clearSession(context, false)
                                uiThread {
                                    it.handleSignInFailure(
                                        "email", "android_error", email, true, firstName = firstName, error = this
                                    )
                                }
                            }
                        }
                        return@callback
                    }

                    // Remember that the server answered with a client error
                    if (receivedClientError == false && response.status in 400..500)
                        receivedClientError = true

                    setProgressVisibility(View.GONE)

                    // A 409 or 401 whose message does not contain "delet" (any case) is treated as
                    // an existing account, and the app tries to sign in with the same email and
                    // password. No account leads to support; wrong credentials lead to the "email
                    // already exists" prompt.
                    if ((response.status == 409 || response.status == 401) &&
                        response.result?.optString("message")?.contains("delet", true) != true
                    ) {
                        signInWithCredentials(email, password, "") { params ->
                            performSignIn(email, password, firstName, null, onUserDoesNotExist = {
                                logSignInAttempt("email", true)
                                reportException(Exception("Email login 404 after register 409 after login 404"))
                                openSupport(this, "email_sign_in_404_after_register_409")
                            }, onWrongCredentials = {
                                showEmailAlreadyExists("email", email)
                            }, params = params, reactivate = false)
                        }
                        return@callback
                    }

                    // Only this exact 400 message is shown on the email field. Every other failure
                    // goes to the shared request-error handler.
                    if (response.status == 400 && response.result?.optString("message") == "Not a valid email") {
                        logSignInAttempt("email", true)
                        etEmail.showError(R.string.please_enter_a_valid_email_address)
                    } else
                        handleRequestError("email", response.result, response.status, email, true, firstName = firstName)
                }
            }
        }
    }

    /**
     * With consent required, the Facebook token, names, consent boxes and tag codes are passed to
     * `SocialRegisterActivity`. Otherwise the language is fetched for the email first, then
     * Facebook login continues with the email-notification consent.
     */
    fun registerWith(token: AccessToken, email: String?, firstName: String?, lastName: String?, enteredCustomEmail: Boolean) {
        if (needsConsent()) {
            setProgressVisibility(View.GONE)

            startActivity<SocialRegisterActivity>(
                "FACEBOOK_TOKEN" to token,
                "EMAIL" to email,
                "ENTERED_CUSTOM_EMAIL" to enteredCustomEmail,
                "FIRST_NAME" to firstName,
                "LAST_NAME" to lastName,
                "REDIRECT_FROM_GUEST_MODE" to isRedirectFromGuest,
                "CONSENT_EMAIL" to cbEmailNotifications.isChecked,
                "CONSENT_TERMS" to cbTerms.isChecked,
                "CONSENT_PRIVACY" to cbPrivacy.isChecked,
                "language_code" to etLanguage.tag.toString(),
                "country_code" to etCountry.tag.toString()
            )
        } else
            fetchLanguage(email) { languageCode, countryCode ->
                onFacebookLogin(
                    token, email, firstName, lastName, enteredCustomEmail, false, languageCode, countryCode,
                    emailConsent.isChecked
                )
            }
    }

    /**
     * The Google path works the same way as the Facebook path, with the whole account passed along
     * when consent is required.
     */
    fun registerWith(googleAccount: GoogleSignInAccount) {
        if (needsConsent()) {
            setProgressVisibility(View.GONE)

            startActivity<SocialRegisterActivity>(
                "GOOGLE_ACCOUNT" to googleAccount,
                "REDIRECT_FROM_GUEST_MODE" to isRedirectFromGuest,
                "CONSENT_EMAIL" to emailConsent.isChecked,
                "CONSENT_TERMS" to cbTerms.isChecked,
                "CONSENT_PRIVACY" to cbPrivacy.isChecked,
                "language_code" to etLanguage.tag.toString(),
                "country_code" to etCountry.tag.toString()
            )
        } else {
            // `!!` throws if the Google account has no email.
            val email = googleAccount.email!!
            fetchLanguage(email) { languageCode, countryCode ->
                signInWithGoogle(googleAccount, false, languageCode, countryCode, emailConsent.isChecked)
            }
        }
    }
    //endregion

    override fun setActivityResultPending(pending: Boolean) {
        // The same `pending` flag is passed to all five text inputs.
        etName.setInputEnabled(pending)
        etEmail.setInputEnabled(pending)
        etPassword.setInputEnabled(pending)
        languageInput.setInputEnabled(pending)
        countryInput.setInputEnabled(pending)
    }
}
