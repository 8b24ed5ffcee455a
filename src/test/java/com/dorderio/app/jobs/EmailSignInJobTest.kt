/*
 * Registers an account on a fresh backend with a hashed password, starts the log-in from the
 * landing screen with its address, sends the password, and checks which screen follows and what
 * the app stores. The server is a field, so every test instance starts its own, and stop ends it
 * after the test.
 */
package com.dorderio.app.jobs

import android.content.Intent
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import app.util.Prefs
import com.dorderio.app.LandingActivity
import com.dorderio.app.IntroActivity
import com.dorderio.app.activity.AccountSetupActivity
import com.dorderio.app.activity.main.LoginActivity
import com.dorderio.app.activity.main.RegisterActivity
import com.dorderio.certificates.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.BackendServer
import tools.hashPassword

/** Sign in with email and password. */
@RunWith(RobolectricTestRunner::class)
class EmailSignInJobTest {
    private val server: BackendServer = JobSupport.startBackend(freshConfig = true)

    @After fun stop() = server.stop()

    /** A known address on the landing screen opens the log-in, which enters only once the password is sent. */
    @Test
    fun emailSignInEntersTheAppAndStoresTheSession() {
        // The account is registered with the hashed form of the password the form sends below.
        JobSupport.register(server, "ann@example.com", hashPassword("Secret123")!!)
        val activity = JobSupport.loginFromLanding("ann@example.com")
        // Nothing is started before the password is sent.
        assertNull(shadowOf(activity).nextStartedActivity)
        activity.findViewById<EditText>(R.id.etPassword).setText("Secret123")
        activity.findViewById<View>(R.id.bLogin).performClick()

        // The first sign-in on this device is offered the upgrade on its way in
        val started = JobSupport.nextStarted(activity)
        // The upgrade screen is matched by its class name as a string, with "Sign in" as its
        // reason.
        assertEquals("com.dorderio.app.activity.UpgradeActivity", started?.component?.className)
        assertEquals("Sign in", started?.getStringExtra("argReason"))
        // Both the session token and the email are in the preferences once the sign-in succeeds.
        assertNotNull(Prefs.getPreferences(null).getString("user_token", null))
        assertEquals("ann@example.com", Prefs.getPreferences(null).getString("user_email", null))
    }
}
