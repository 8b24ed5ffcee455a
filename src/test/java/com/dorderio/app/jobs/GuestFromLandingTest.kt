/*
 * Follows the guest path from the landing screen. On a fresh config the guest button is visible,
 * its terms dialog is accepted, and the app then stores offline mode and starts the upgrade screen
 * with a "Guest" reason. The fresh config comes from startBackend, so the app starts without
 * fetching one.
 */
package com.dorderio.app.jobs

import android.content.DialogInterface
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
import org.robolectric.shadows.ShadowDialog
import stubs.server.BackendServer

/** From the landing screen: on a first launch "Continue as guest" enters the app as a guest. */
@RunWith(RobolectricTestRunner::class)
class GuestFromLandingTest {
    private val server: BackendServer = JobSupport.startBackend(freshConfig = true)

    @After fun stop() = server.stop()

    @Test
    fun continueAsGuestOnFirstLaunchEntersAsGuest() {
        val activity = Robolectric.buildActivity(LandingActivity::class.java).setup().get()

        val guest = activity.findViewById<View>(R.id.bContinueAsGuest)
        // Visibility is asserted before the click, because performClick on a hidden view would
        // still fire and hide a broken layout.
        assertEquals(View.VISIBLE, guest.visibility)
        guest.performClick()
        // The guest terms dialog (config guest_mode.terms_required): the boxes start ticked unless consent is explicit
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Accepting the terms is what lets the flow continue; the dialog is the latest one shown
        // after the tap.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        // A guest is offered the upgrade on the way in
        val started = JobSupport.nextStarted(activity)
        // Compared by class-name string, so the test does not depend on the upgrade screen's
        // class.
        assertEquals("com.dorderio.app.activity.UpgradeActivity", started?.component?.className)
        assertEquals("Guest", started?.getStringExtra("argReason"))
        // offline_mode set in the default prefs is how the guest session is recorded.
        assertEquals(true, Prefs.getPreferences(null).getBoolean("offline_mode", false))
    }
}
