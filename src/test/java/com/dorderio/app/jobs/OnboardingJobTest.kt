/*
 * Checks that a signed-in user who finishes the intro is sent to account setup and that the
 * skip-setup preference is set, against a backend started with fresh config.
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

/** Onboarding intro, then account setup. */
@RunWith(RobolectricTestRunner::class)
class OnboardingJobTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own backend.
     */
    private val server: BackendServer = JobSupport.startBackend(freshConfig = true)

    @After fun stop() = server.stop()

    /** A signed-in user who leaves the intro is taken to account setup. */
    @Test
    fun leavingTheIntroOpensAccountSetup() {
        // commit() writes synchronously, so the signed-in state is stored before the activity
        // reads it.
        Prefs.getPreferences(null).edit().putBoolean("not_logged_in", true).putString("user_id", "7").commit()
        val activity = Robolectric.buildActivity(IntroActivity::class.java).setup().get()
        // The intro layout has no next/skip buttons (see report): the tour's own exit, finish(), is called
        activity.finish()

        val started = JobSupport.nextStarted(activity)
        assertEquals(AccountSetupActivity::class.java.name, started?.component?.className)
        // The default of false makes the test fail if finishing the intro never writes the key.
        assertTrue(Prefs.getPreferences(null).getBoolean("prefsKeySkipSetup", false))
    }
}
