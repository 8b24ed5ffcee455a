/*
 * Covers three settings paths against a backend that records each request line: hard account
 * deletion, deactivation and the language entry. One helper signs a user in, opens the main screen
 * and follows the drawer header's settings button to a built SettingsActivity. Another clicks a
 * preference and confirms its alert dialog. Outcomes are checked in the backend's request log, the
 * next started screen and the stored preferences.
 */
package com.dorderio.app.jobs

import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import app.util.Prefs
import com.dorderio.app.LandingActivity
import com.dorderio.app.activity.main.MainActivity
import com.dorderio.app.activity.main.SettingsActivity
import com.dorderio.app.widget.LanguagePicker
import com.dorderio.certificates.R
import com.google.android.material.navigation.NavigationView
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import stubs.server.T2RecordingFront

/** The settings screen, opened from the drawer header, deletes or deactivates the account on the backend and signs out. */
@RunWith(RobolectricTestRunner::class)
class SettingsJobTest {
    private lateinit var server: T2RecordingFront
    // The app caches its preference files in a static map: dropped, so that the next test starts from its own app's files
    @After fun tearDown() { server.stop(); JobSupport.resetPicasso(); app.util.PreferencesManager.preferencesByName.clear() }

    /** Signs in (stored as [store] says) and opens Settings from the drawer header's settings button. */
    private fun settingsFromDrawer(store: JobSupport.SignInStore = JobSupport.SignInStore.PREFS): SettingsActivity {
        // Reads server, so each test must assign it before calling this helper.
        JobSupport.signIn(JobSupport.baseUrl(server), "t4user@example.com", store, "Tess")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<NavigationView>(R.id.navigationView).getHeaderView(0).findViewById<View>(R.id.bSettings).performClick()
        return Robolectric.buildActivity(SettingsActivity::class.java, JobSupport.nextStarted(main)).setup().get()
    }

    /**
     * Looks the preference up in the fragment tagged PREFERENCE_FRAGMENT; the !! fails the test at
     * once when the key is absent.
     */
    private fun SettingsActivity.preference(key: String) =
        (supportFragmentManager.findFragmentByTag("PREFERENCE_FRAGMENT") as PreferenceFragmentCompat).findPreference<Preference>(key)!!

    /** Opens Settings from the drawer, clicks the preference [key] and confirms its dialog. */
    private fun confirmFromSettings(key: String): SettingsActivity {
        val settings = settingsFromDrawer()
        settings.preference(key).performClick()
        // The condition never holds, so the call only lets time pass before the dialog is read.
        JobSupport.waitFor(500) { false }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        return settings
    }

    @Test
    fun deletingTheAccountRemovesItOnTheServerAndSignsOut() {
        server = JobSupport.startRecordingBackend()
        val settings = confirmFromSettings("key_delete_account")

        val landing = JobSupport.nextStarted(settings)
        assertEquals(LandingActivity::class.java.name, landing?.component?.className)
        // The request log is the assertion message, so a failure prints every request that
        // arrived; hard=true separates deletion from deactivation.
        assertTrue(server.requests.toString(), server.requests.contains("DELETE /business/users/me?hard=true"))
        // After sign-out no token is left in the stored preferences.
        assertNull(Prefs.getPreferences(null).getString("user_token", null))
    }

    @Test
    fun deactivatingKeepsTheAccountButItNoLongerSignsIn() {
        server = JobSupport.startRecordingBackend()
        val settings = confirmFromSettings("key_deactivate_profile")

        assertEquals(LandingActivity::class.java.name, JobSupport.nextStarted(settings)?.component?.className)
        // This check would also match a hard delete; the login attempt below is what tells the two
        // apart.
        assertTrue(server.requests.toString(), server.requests.contains("DELETE /business/users/me"))
        // Logs in straight against the backend, with no token, outside the app.
        val login = JobSupport.call(JobSupport.baseUrl(server), null, "POST", "business/users/login", """{"email":"t4user@example.com","password":"secret1"}""")
        // The code is read from the JSON body, not from the HTTP status.
        assertEquals(423, JSONObject(login).getInt("code"))
    }

    @Test
    fun languageEntryShowsTheUsersLanguageAndItsPickerListsTheLanguages() {
        server = JobSupport.startRecordingBackend()
        // The app's sign-in stores the account's language ("en_us" as the backend gives it)
        val settings = settingsFromDrawer(JobSupport.SignInStore.LOGIN_INFO)
        // The key comes from a string resource rather than from a literal, as in the other tests.
        val language = settings.preference(settings.getString(R.string.key_change_language))
        // Polled because the summary is filled in after the screen opens; the message shows the
        // summary that was actually seen.
        assertTrue(language.summary.toString(), JobSupport.waitFor { language.summary == "English (US)" })

        language.performClick()
        var picker: LanguagePicker? = null
        // The lambda keeps the last LanguagePicker it found, and the wait ends once that picker
        // has loaded items.
        assertTrue(JobSupport.waitFor { picker = settings.supportFragmentManager.fragments.filterIsInstance<LanguagePicker>().firstOrNull(); picker?.items?.isNotEmpty() == true })
        assertTrue(picker!!.items.any { it.nativeName == "Deutsch" })
    }
}
