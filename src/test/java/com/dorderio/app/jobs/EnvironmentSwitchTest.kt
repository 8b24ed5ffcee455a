package com.dorderio.app.jobs

import app.resources.EnvironmentConfig
import app.util.Prefs
import com.dorderio.app.activity.main.LoginActivity
import com.dorderio.app.activity.main.MainActivity
import com.dorderio.certificates.R
import com.google.android.material.textfield.TextInputEditText
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Job 41: a test account picks a server by an email suffix on the sign-in form. */
@RunWith(RobolectricTestRunner::class)
class EnvironmentSwitchTest {
    // Signing in with email gives OneSignal consent, which OneSignal keeps in a static; a new process
    // would start without it (with it, Dorderio.onCreate builds Flurry with the empty flurry_api_key).
    @After fun tearDown() { com.onesignal.OneSignal.provideUserConsent(false); JobSupport.resetPicasso() }

    @Test
    fun qaSuffixOnLoginSwitchesTheServerAndReopensTheApp() {
        JobSupport.online()
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.findViewById<TextInputEditText>(R.id.etEmail).setText("tess@example.com@qa")
        activity.findViewById<TextInputEditText>(R.id.etPassword).setText("secret1")
        activity.findViewById<android.view.View>(R.id.bLogin).performClick()
        JobSupport.waitFor(1000) { false }

        assertEquals("https://qa.app.example/", Prefs.getPreferences(null).getString("prefsKeyEnvironmentOverride", null))
        assertFalse(EnvironmentConfig.isProduction)
        assertEquals("https://api.qa.app.example/", EnvironmentConfig.getApiUrl())
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity?.component?.className)
    }
}
