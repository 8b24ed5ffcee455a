/*
 * Taps the landing screen's Google button in a Robolectric runtime without Play services, and
 * checks that the only result is a dialog, with no screen started.
 */
package com.dorderio.app.jobs

import android.view.View
import com.dorderio.app.LandingActivity
import com.dorderio.certificates.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import stubs.server.BackendServer

/** "Google" on the landing screen starts Google sign-in; with no Play services here it ends in their resolution dialog, nobody signed in. */
@RunWith(RobolectricTestRunner::class)
class GoogleSignInJobTest {
    private val server: BackendServer = JobSupport.startBackend(freshConfig = true)

    @After fun stop() = server.stop()

    @Test
    fun googleButtonWithoutPlayServicesShowsTheirDialog() {
        val activity = Robolectric.buildActivity(LandingActivity::class.java).setup().get()

        activity.findViewById<View>(R.id.bLoginGoogle).performClick()
        // Idling the main looper lets the posted sign-in attempt run and show its dialog before
        // the assertions.
        ShadowLooper.idleMainLooper()

        assertNotNull(ShadowDialog.getLatestDialog())
        // No recorded start means the flow stopped at the dialog and never entered the app.
        assertEquals(null, shadowOf(activity).nextStartedActivity)
    }
}
