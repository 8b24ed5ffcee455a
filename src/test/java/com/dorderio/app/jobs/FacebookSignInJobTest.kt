package com.dorderio.app.jobs

import android.view.View
import com.dorderio.app.LandingActivity
import com.dorderio.certificates.R
import com.facebook.internal.FacebookInitProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.server.BackendServer

/** Job 6: "Facebook" on the landing screen starts the Facebook login screen (the SDK's own activity; no Facebook server answers here). */
@RunWith(RobolectricTestRunner::class)
class FacebookSignInJobTest {
    private val server: BackendServer = JobSupport.startBackend(freshConfig = true)

    @After fun stop() = server.stop()

    @Test
    fun facebookButtonOpensFacebookLogin() {
        // The SDK's provider from the manifest starts it on a device; Robolectric starts no providers itself
        Robolectric.setupContentProvider(FacebookInitProvider::class.java)
        val activity = Robolectric.buildActivity(LandingActivity::class.java).setup().get()

        activity.findViewById<View>(R.id.bLoginFacebook).performClick()

        assertEquals("com.facebook.FacebookActivity", shadowOf(activity).nextStartedActivityForResult?.intent?.component?.className)
    }
}
