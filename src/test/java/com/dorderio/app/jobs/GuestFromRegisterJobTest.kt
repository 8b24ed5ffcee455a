/*
 * Checks that the registration screen reached from the landing screen offers Explore, and that
 * Explore enters the app as a guest. The registration intent comes from continueWithEmail with an
 * address the new backend has never seen. The test then only requires that some screen started and
 * that offline mode was stored.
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

/** Continue as guest from the registration screen ("Explore"). */
@RunWith(RobolectricTestRunner::class)
class GuestFromRegisterJobTest {
    private val server: BackendServer = JobSupport.startBackend(freshConfig = true)

    @After fun stop() = server.stop()

    /** An unknown address on the landing screen opens registration, whose "Explore" goes in as a guest. */
    @Test
    fun exploreEntersTheAppAsGuest() {
        // The unknown address makes the landing screen open registration. That recorded intent,
        // extras included, builds the screen under test.
        val activity = Robolectric.buildActivity(RegisterActivity::class.java, JobSupport.continueWithEmail("gil@example.com")).setup().get()
        val explore = activity.findViewById<View>(R.id.bExplore)
        assertEquals(View.VISIBLE, explore.visibility)
        explore.performClick()

        val started = JobSupport.nextStarted(activity)
        // Any next screen passes here. The stored offline_mode flag is what shows that the entry
        // was a guest one.
        assertNotNull(started)
        assertTrue(Prefs.getPreferences(null).getBoolean("offline_mode", false))
    }
}
