/*
 * Checks the cancellation path of DowngradeActivity against a backend that records each request as
 * text. The screen is opened with argFromInApp set and given the Other reason with a comment, then
 * its cancel button is pressed. The test then requires four things: a DELETE to
 * payment/profiles/me, the already-cancelled toast, the activity finishing, and
 * prefsKeyCancelledInApp saved as true.
 */
package com.dorderio.app.jobs

import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import com.dorderio.app.activity.DowngradeActivity
import com.dorderio.app.utilities.userPrefs
import com.dorderio.certificates.R
import com.dorderio.core.util.FragmentArgs
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

/** The downgrade screen sends the cancellation with its reason; the backend confirms it (it has sold nothing), and the screen closes. */
@RunWith(RobolectricTestRunner::class)
class CancelSubscriptionJobTest {
    @After fun tearDown() = JobSupport.resetPicasso()

    @Test
    fun cancellationWithAReasonReachesTheBackendAndEndsTheScreen() {
        val server = JobSupport.startRecordingBackend()
        try {
            // baseUrl gives the recording server's address, which signIn needs here in place of
            // server.url().
            JobSupport.signIn(JobSupport.baseUrl(server), "dg-${System.nanoTime()}@example.com", JobSupport.SignInStore.LOGIN_RESPONSE)
            // As Settings opens it for a plan billed on the web
            val intent = FragmentArgs.createIntent(RuntimeEnvironment.getApplication(), DowngradeActivity::class.java, "argFromInApp" to true)
            // FragmentArgs.createIntent builds the intent with argFromInApp set to true.
            val activity = Robolectric.buildActivity(DowngradeActivity::class.java, intent).setup().get()

            activity.findViewById<RadioButton>(R.id.rbOther).performClick()
            activity.findViewById<TextView>(R.id.etComments).text = "Too few print formats"
            activity.findViewById<View>(R.id.bCancelSubscription).performClick()

            // The backend answers 204 (nothing sold, nothing left to cancel): the cancellation is done
            assertTrue(server.requests.toString(), JobSupport.waitFor { ShadowToast.getLatestToast() != null })
            assertTrue(server.requests.toString(), server.requests.any { it.startsWith("DELETE /payment/profiles/me") })
            assertEquals(activity.getString(R.string.subscription_already_cancelled), ShadowToast.getTextOfLatestToast())
            assertTrue(activity.isFinishing)
            // The default is false, so the check fails unless the screen wrote the flag.
            assertTrue(userPrefs.getBoolean("prefsKeyCancelledInApp", false))
        } finally {
            server.stop()
        }
    }
}
