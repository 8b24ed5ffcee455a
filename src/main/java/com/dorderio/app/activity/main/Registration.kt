/*
 * Drives a sign-up form's language and country pickers and its three consent checkboxes, as an
 * interface whose implementer supplies the views, the host activity, event delivery and the
 * sign-up itself. onCreateView must run first: it wires the listeners and seeds each input's tag
 * with a code, taken from a saved Bundle or from getLanguageAndCountry. On a fresh start it then
 * swaps those codes for display names once they have loaded. The tags hold the codes that
 * saveState writes and handleEvent replaces when a picker reports a selection. Consent defaults
 * come from updateConsents, then from intent extras on a fresh start.
 */
package com.dorderio.app.activity.main

import app.billing2.Defaults

import android.annotation.SuppressLint
import android.os.Bundle
import android.widget.LinearLayout
import com.dorderio.app.SignInActivity
import com.dorderio.app.activity.WebContainerActivity
import com.dorderio.app.model.Country
import com.dorderio.app.model.Event
import com.dorderio.app.model.Language
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.utilities.getLanguageAndCountry
import com.dorderio.app.utilities.isCautious
import com.dorderio.app.utilities.loadCountry
import com.dorderio.app.utilities.loadLanguage
import com.dorderio.certificates.R
import com.dorderio.core.util.fromJsonSafely
import com.dorderio.core.util.toUpperUs
import com.dorderio.core.view.Button
import com.dorderio.core.view.CheckBox
import com.dorderio.core.view.TextInputEditText
import com.dorderio.core.view.TextView
import com.google.gson.reflect.TypeToken
import config.privacyPolicy
import config.termsOfService
import helpers.isUnsupportedCountry
import helpers.isUnsupportedLanguage
import helpers.launchActivity
import app.listeners3.ActivityTouchListener
import app.listeners3.ActivityTouchListener2
import app.listeners3.RegistrationSubmitListener as RegistrationActionListener
import app.listeners3.RegistrationCheckListener as RegistrationClickListener
import org.json.JSONArray
import app.search.SelectableLinkMovement
import helpers.fromHtml
import util.editPrefs
import app.util.ThemeUtils.formatString
import com.dorderio.app.utilities.prefs
import base.putStringSet

interface Registration {

    val activity: SignInActivity

    val languageLayout: LinearLayout
    val countryLayout: LinearLayout

    val countryInput: TextInputEditText
    val languageInput: TextInputEditText

    val emailConsent: CheckBox
    val termsConsent: CheckBox
    val privacyConsent: CheckBox

    val termsView: TextView
    val privacyView: TextView

    val submitButton: Button

    fun onEventMainThread(event: Event)

    @SuppressLint("ClickableViewAccessibility")
    fun onCreateView(savedInstanceState: Bundle?) {
        languageInput.setOnTouchListener(ActivityTouchListener2(this, 2))

        countryInput.setOnTouchListener(ActivityTouchListener(this, 4))

        // On restore only the codes come back from the bundle, under the same keys saveState
        // writes, and no loading or consent reset happens.
        if (savedInstanceState != null) {
            val languageCode = savedInstanceState.getString("language_code")
            val countryCode = savedInstanceState.getString("country_code")

            languageInput.tag = languageCode
            countryInput.tag = countryCode
        } else {
            // The tag keeps the code while the text shows it upper-cased until the asynchronous
            // loads below replace it with a readable name.
            val (languageCode, countryCode) = getLanguageAndCountry(activity)

            languageInput.tag = languageCode
            countryInput.tag = countryCode

            languageInput.setText(languageCode.toUpperUs())
            countryInput.setText(countryCode.toUpperUs())

            if (languageCode.isNotEmpty())
                // The completion always calls loadLanguage, even if the body is missing or does
                // not parse, so the name still loads; a parsed set is stored under
                // prefsKeySupportedLanguages first.
                FirestarterK<JSONArray>(activity, "config/languages.json", env = "https://static.cdn.example/assets/", completion = {
                    it.body?.toString()?.let { json ->
                        json.fromJsonSafely(object : TypeToken<Set<String>>() {}, "")?.let { set ->
                            prefs(null).putStringSet("prefsKeySupportedLanguages", set)
                        }
                    }

                    loadLanguage(activity, languageCode, { language ->
                        languageInput.tag = language.code
                        // The tag is replaced with the loaded language's own code, which may
                        // differ from the detected one.
                        languageInput.setText(language.nativeName)
                    }, true)
                })

            // Only the text changes here; the tag keeps the detected country code.
            if (countryCode.isNotEmpty())
                loadCountry(activity, countryCode, { country ->
                    countryInput.setText(country.name)
                })

            // Runs even for an empty country code, so the checkboxes always start from a computed
            // default before the intent extras are applied.
            updateConsents(countryCode)
        }

        emailConsent.text = formatString(R.string.s_can_contact_me_via_email_you_can_always_change_this_later, Defaults.appName)

        // The formatted strings are parsed as HTML so the embedded links become spans that
        // SelectableLinkMovement can make tappable.
        termsView.text = formatString(R.string.i_accept_the_s_terms_of_service, termsOfService).fromHtml()
        privacyView.text = formatString(R.string.i_understand_the_s1_privacy_policy_its_super_simple_s1_check_it_out, privacyPolicy).fromHtml()

        // Links in the consent texts open in the in-app web view
        SelectableLinkMovement.instance.applySelectableLinks(termsView) { url ->
            termsView.context?.let { launchActivity(it, WebContainerActivity::class.java, arrayOf("text" to url)) }
        }
        SelectableLinkMovement.instance.applySelectableLinks(privacyView) { url ->
            privacyView.context?.let { launchActivity(it, WebContainerActivity::class.java, arrayOf("text" to url)) }
        }

        // The same listener classes are shared across several views, distinguished only by the
        // integer argument.
        languageLayout.setOnClickListener(RegistrationClickListener(this, 0))
        countryLayout.setOnClickListener(RegistrationActionListener(this, 0))

        termsView.setOnClickListener(RegistrationClickListener(this, 0))
        privacyView.setOnClickListener(RegistrationClickListener(this, 1))

        submitButton.setOnClickListener(RegistrationActionListener(this, 1))

        // Each extra is applied only when present, so it overrides the default from updateConsents
        // for that box alone.
        if (savedInstanceState == null) {
            if (activity.intent.hasExtra("CONSENT_EMAIL"))
                emailConsent.isChecked = activity.intent.getBooleanExtra("CONSENT_EMAIL", false)
            if (activity.intent.hasExtra("CONSENT_TERMS"))
                termsConsent.isChecked = activity.intent.getBooleanExtra("CONSENT_TERMS", false)
            if (activity.intent.hasExtra("CONSENT_PRIVACY"))
                privacyConsent.isChecked = activity.intent.getBooleanExtra("CONSENT_PRIVACY", false)
        }
    }

    /**
     * Commands other than these two are ignored; a country selection also resets all three
     * checkboxes, discarding any manual changes.
     */
    fun handleEvent(event: Event) {
        when (event.command) {
            "cmdLanguageSelected" -> {
                val language = event.data as Language
                languageInput.tag = language.code
                languageInput.setText(language.nativeName)
            }
            "cmdCountrySelected" -> {
                val country = event.data as Country
                countryInput.tag = country.code
                countryInput.setText(country.name)
                updateConsents(country.code)
            }
        }
    }

    /**
     * Null tags are skipped, so onCreateView then reads null for that code from the bundle.
     */
    fun saveState(outState: Bundle) {
        if (languageInput.tag != null)
            outState.putString("language_code", languageInput.tag.toString())
        if (countryInput.tag != null)
            outState.putString("country_code", countryInput.tag.toString())
    }

    /** Pre-checks the consent boxes unless the user is in a cautious region or locale. */
    fun updateConsents(countryCode: String) {
        // For example, with isCautious true and an unsupported country, the value is false and all
        // three boxes are cleared; with isCautious false it is always true.
        val isAdult = !isCautious() || (!isUnsupportedCountry(countryCode) && !isUnsupportedLanguage(activity))

        emailConsent.isChecked = isAdult
        termsConsent.isChecked = isAdult
        privacyConsent.isChecked = isAdult
    }

    fun signUp(languageCode: String, countryCode: String, newsletter: Boolean)

    companion object {
        // Both codes are written through one editor and committed together.
        fun storePreSignInLocale(languageCode: String, countryCode: String) {
            editPrefs().putString("prefsKeyPreSignInLanguageCode", languageCode)
                .putString("prefsKeyPreSignInCountryCode", countryCode)
                .commit()
        }
    }
}
