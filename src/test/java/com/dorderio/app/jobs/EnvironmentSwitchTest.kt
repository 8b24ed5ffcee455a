/*
 * Checks the two ways a test server is chosen: a suffix after the email on the sign-in form, and
 * the version entry of Settings. Both store the chosen site under prefsKeyEnvironmentOverride,
 * from which EnvironmentConfig derives its flags and its API URL. The teardown withdraws OneSignal
 * consent and resets JobSupport state, since both outlive a single test in the same process.
 */
package com.dorderio.app.jobs

import app.resources.EnvironmentConfig
import app.util.Prefs
import com.dorderio.app.activity.main.LoginActivity
import com.dorderio.app.activity.main.MainActivity
import com.dorderio.app.activity.main.SettingsActivity
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.google.android.material.navigation.NavigationView
import org.robolectric.shadows.ShadowDialog
import com.dorderio.certificates.R
import com.google.android.material.textfield.TextInputEditText
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A test account picks a server by an email suffix on the sign-in form. */
@RunWith(RobolectricTestRunner::class)
class EnvironmentSwitchTest {
    // Signing in with email gives OneSignal consent, which OneSignal keeps in a static; a new process
    // would start without it (with it, Dorderio.onCreate builds Flurry with the empty flurry_api_key).
    @After fun tearDown() { com.onesignal.OneSignal.provideUserConsent(false); JobSupport.resetPicasso() }

    @Test
    fun qaSuffixOnLoginSwitchesTheServerAndReopensTheApp() {
        // The app must see itself online before the log-in is sent.
        JobSupport.online()
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // The suffix after a full address picks the qa server.
        activity.findViewById<TextInputEditText>(R.id.etEmail).setText("tess@example.com@qa")
        activity.findViewById<TextInputEditText>(R.id.etPassword).setText("secret1")
        activity.findViewById<android.view.View>(R.id.bLogin).performClick()
        // The condition never holds, so this waits the full second for the log-in to act.
        JobSupport.waitFor(1000) { false }

        // The stored override is the qa site; the API URL derived from it adds the api. prefix,
        // and isProduction turns false.
        assertEquals("https://qa.app.example/", Prefs.getPreferences(null).getString("prefsKeyEnvironmentOverride", null))
        assertFalse(EnvironmentConfig.isProduction)
        assertEquals("https://api.qa.app.example/", EnvironmentConfig.getApiUrl())
        // After the switch the app reopens at MainActivity.
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity?.component?.className)
    }

    /** On a test server the version entry of Settings (drawer header) asks for the server to switch to. */
    @Test
    fun versionEntryInSettingsSwitchesTheServer() {
        // try/finally stops the server even when an assertion fails.
        val server = JobSupport.startBackend()
        try {
            JobSupport.signIn(server.url(), "sam@example.com", JobSupport.SignInStore.PREFS)
            val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            // Settings opens from a button in the navigation drawer's header.
            main.findViewById<NavigationView>(R.id.navigationView).getHeaderView(0).findViewById<android.view.View>(R.id.bSettings).performClick()
            // The settings activity is built from the intent MainActivity started.
            val settings = Robolectric.buildActivity(SettingsActivity::class.java, JobSupport.nextStarted(main)).setup().get()
            (settings.supportFragmentManager.findFragmentByTag("PREFERENCE_FRAGMENT") as PreferenceFragmentCompat)
                .findPreference<Preference>("key_version_code")!!.performClick()

            // The version entry opens an AlertDialog with a text input, which is the latest dialog
            // shown.
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            dialog.findViewById<EditText>(android.R.id.input)!!.setText("https://qastudio.example/")
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()

            assertEquals("https://qastudio.example/", Prefs.getPreferences(null).getString("prefsKeyEnvironmentOverride", null))
            assertTrue(EnvironmentConfig.isQa)
            // The API URL is not the entered site with a prefix added; EnvironmentConfig maps the
            // override to it.
            assertEquals("https://api.qaappsite.example/", EnvironmentConfig.getApiUrl())
        } finally {
            server.stop()
        }
    }
}
