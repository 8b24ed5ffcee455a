package com.dorderio.app.jobs

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import androidx.appcompat.app.AlertDialog
import app.util.Prefs
import com.dorderio.app.LandingActivity
import com.dorderio.certificates.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import stubs.server.BackendServer

/** Job 8 from the landing screen: a guest sent to sign up taps "Continue as guest" and goes back in as a guest. */
@RunWith(RobolectricTestRunner::class)
class GuestFromLandingTest {
    private val server: BackendServer = JobSupport.startBackend(freshConfig = true)

    @After fun stop() = server.stop()

    @Test
    fun continueAsGuestAfterSignUpRedirectEntersAsGuest() {
        // A guest session (offline mode) that redirectToSignUp sent to the landing screen
        Prefs.getPreferences(null).edit().putBoolean("offline_mode", true).commit()
        val intent = Intent(RuntimeEnvironment.getApplication(), LandingActivity::class.java).putExtra("REDIRECT_FROM_GUEST_MODE", true)
        val activity = Robolectric.buildActivity(LandingActivity::class.java, intent).setup().get()

        val guest = activity.findViewById<View>(R.id.bContinueAsGuest)
        assertEquals(View.VISIBLE, guest.visibility)
        guest.performClick()
        // The guest terms dialog (config guest_mode.terms_required): the boxes start ticked unless consent is explicit
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        val started = JobSupport.nextStarted(activity)
        assertEquals("com.dorderio.app.activity.main.MainActivity", started?.component?.className)
        assertEquals(true, Prefs.getPreferences(null).getBoolean("offline_mode", false))
    }
}
