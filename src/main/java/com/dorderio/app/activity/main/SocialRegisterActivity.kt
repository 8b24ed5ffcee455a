/*
 * Lets a user who came in through Google or Facebook finish creating an account by choosing a
 * language and country and giving consent. The provider account or token and the profile details
 * arrive as intent extras and are held in fields, and signUp later sends them on to the matching
 * sign-in call. Views are looked up once and cached by id. Setup is split so that the base sign-in
 * views are prepared before the Registration setup uses them.
 */
package com.dorderio.app.activity.main

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.dorderio.app.SignInActivity
import com.dorderio.app.model.Event
import com.dorderio.app.utilities.isSignedIn
import com.dorderio.app.utilities.resetCookies
import com.dorderio.app.utilities.test.register
import com.dorderio.certificates.R
import com.dorderio.core.view.Button
import com.dorderio.core.view.CheckBox
import com.dorderio.core.view.TextInputEditText
import com.dorderio.core.view.TextView
import com.facebook.AccessToken
import com.google.android.gms.auth.api.signin.GoogleSignInAccount

/**
 * An activity for creating an account via Google or Facebook credentials and selecting a
 * locale (language and country).
 */
class SocialRegisterActivity : SignInActivity(), Registration {

    override fun getLayoutRes(): Int = R.layout.activity_social_register

    private val viewCache = mutableMapOf<Int, View>()
    /**
     * A view found by id is stored, so later calls skip the lookup. An id with no view returns
     * null and is not stored, so the next call searches again.
     */
    fun findCachedView(id: Int): View? = viewCache.getOrPut(id) { findViewById<View>(id) ?: return null }

    override val emailConsent get() = findCachedView(R.id.cbEmailNotifications) as CheckBox
    override val languageInput get() = findCachedView(R.id.etLanguage) as TextInputEditText
    override val countryInput get() = findCachedView(R.id.etCountry) as TextInputEditText
    override val submitButton get() = findCachedView(R.id.bRegister) as Button

    override val termsView get() = findCachedView(R.id.tvTerms) as TextView
    override val termsConsent get() = findCachedView(R.id.cbTerms) as CheckBox
    override val privacyView get() = findCachedView(R.id.tvPrivacy) as TextView
    override val privacyConsent get() = findCachedView(R.id.cbPrivacy) as CheckBox
    override val languageLayout get() = findCachedView(R.id.llTerms) as LinearLayout
    override val countryLayout get() = findCachedView(R.id.llPrivacy) as LinearLayout


    private var googleAccount: GoogleSignInAccount? = null
    private var facebookToken: AccessToken? = null
    private var email: String? = null
    private var enteredCustomEmail = false
    private var firstName: String? = null
    private var lastName: String? = null

    /**
     * Returns true only when the base class popped a screen. Otherwise it returns false. When the
     * back stack is also empty, it first hides the progress view and, if no one is signed in,
     * resets the cookies.
     */
    override fun tryPopScreen(): Boolean {
        return when {
            super.tryPopScreen() -> true
            supportFragmentManager.backStackEntryCount <= 0 -> {
                setProgressVisibility(View.GONE)

                if (isSignedIn())
                    false
                else {
                    resetCookies(this, false)
                    false
                }
            }
            else -> false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Extras are read before super.onCreate, so these fields are already set for any setup the
        // base class runs from there.
        googleAccount = intent.getParcelableExtra("GOOGLE_ACCOUNT")
        facebookToken = intent.getParcelableExtra("FACEBOOK_TOKEN")

        email = intent.getStringExtra("EMAIL")
        // Defaults to false when the extra is absent.
        enteredCustomEmail = intent.getBooleanExtra("ENTERED_CUSTOM_EMAIL", false)
        firstName = intent.getStringExtra("FIRST_NAME")
        lastName = intent.getStringExtra("LAST_NAME")

        super.onCreate(savedInstanceState)

        setTitle(R.string.register)
    }

    /**
     * Google takes precedence: if both a Google account and a Facebook token were passed, only the
     * Google sign-in runs. The chosen locale is stored before either provider call. With neither
     * credential, the activity just finishes.
     */
    override fun signUp(languageCode: String, countryCode: String, newsletter: Boolean) {
        // Set before either branch, so it is already true when a provider call starts.
        signingIn = true
        when {
            googleAccount != null -> {
                Registration.storePreSignInLocale(languageCode, countryCode)

                signInWithGoogle(
                    googleAccount!!,
                    false,
                    languageCode,
                    countryCode,
                    newsletter
                )
            }

            facebookToken != null -> {
                Registration.storePreSignInLocale(languageCode, countryCode)

                // The Facebook path also forwards the profile fields from the intent, which may be
                // null, and the flag saying whether the email was typed in by the user.
                onFacebookLogin(
                    facebookToken!!,
                    email,
                    firstName,
                    lastName,
                    enteredCustomEmail,
                    false,
                    languageCode,
                    countryCode,
                    newsletter
                )
            }

            else -> finish()
        }
    }

    /**
     * The Registration handling sees the event before the base sign-in handling does.
     */
    override fun onEventMainThread(event: Event) {
        handleEvent(event)

        super.onEventMainThread(event)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The registration state is written into the bundle before the base class saves its own.
        saveState(outState)

        super.onSaveInstanceState(outState)
    }

    // Sign-in setup runs before the Registration setup, which relies on the views it prepares
    override fun onCreateView(savedInstanceState: Bundle?) {
        super<SignInActivity>.onCreateView(savedInstanceState)
        super<Registration>.onCreateView(savedInstanceState)
    }

    /**
     * Picks the large Google logo when a Google account is present, otherwise the Facebook one for
     * a token. Resource 0 leaves the logo empty. After that the sign-in, register, checkbox and
     * text-field views are handed to the matching register holders.
     */
    override fun onRestoreState(savedInstanceState: Bundle?) {
        // Show the logo of the provider the account is being created with
        (findCachedView(R.id.ivAppLogo) as ImageView).setImageResource(
            if (googleAccount != null) R.drawable.source_google_large
            else if (facebookToken != null) R.drawable.source_facebook_large
            else 0
        )
        register.button.signInGoogle.set(googleLoginButton)
        register.button.signInFacebook.set(facebookLoginButton)

        register.button.register.set(submitButton)

        register.checkBox.emailNotifications.set(emailConsent)
        register.checkBox.terms.set(termsConsent)
        register.checkBox.privacy.set(privacyConsent)

        register.textField.language.set(languageInput)
        register.textField.country.set(countryInput)

        // Relabels the shared submit button for this account-creation flow.
        submitButton.setText(R.string.create_account)
    }

}
