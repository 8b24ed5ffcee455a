/*
 * Checks that launching with a session already in preferences skips the sign-in form. The test
 * registers an account on a stub backend, writes its tokens into preferences, creates
 * LandingActivity and inspects the intent it starts.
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
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.BackendServer
import tools.hashPassword

/** Launch with a stored session. */
@RunWith(RobolectricTestRunner::class)
class AutoSignInJobTest {
    private val server: BackendServer = JobSupport.startBackend(freshConfig = true)

    @After fun stop() = server.stop()

    /** With a stored session the landing screen skips the form, enters the app by itself and closes. */
    @Test
    fun storedSessionSignsInAutomatically() {
        // The session a previous email sign-in stored
        val hash = hashPassword("Secret123")!!
        // Registers on the stub backend to get a real user id, token and hash to store.
        val user = JobSupport.register(server, "dan@example.com", hash)
        // commit() writes synchronously, so the values are in place before LandingActivity is
        // created.
        Prefs.getPreferences(null).edit().putBoolean("not_logged_in", true).putString("user_id", user.getString("user_id"))
            .putString("user_token", user.getString("user_token")).putString("user_hash", user.getString("user_hash"))
            .putString("user_email", "dan@example.com").putString("userProfileKeyHashedPassword", hash).commit()
        val activity = Robolectric.buildActivity(LandingActivity::class.java).setup().get()

        // The first intent the landing screen starts is the upgrade offer, with the reason "Cold
        // start".
        val started = JobSupport.nextStarted(activity)
        assertEquals("com.dorderio.app.activity.UpgradeActivity", started?.component?.className)
        assertEquals("Cold start", started?.getStringExtra("argReason"))
        // The landing screen closes itself once it hands off.
        assertTrue(activity.isFinishing)
    }
}
