package com.dorderio.app.jobs

import android.app.Activity
import android.content.Intent
import android.view.View
import com.dorderio.app.LandingActivity
import com.dorderio.certificates.R
import com.facebook.AccessToken
import com.facebook.internal.FacebookInitProvider
import com.facebook.login.LoginClient
import com.facebook.login.LoginFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.server.BackendServer

/**
 * Job 6: "Facebook" on the landing screen starts the Facebook login screen (the SDK's own activity); its login result
 * makes the app ask Facebook for the profile, which no Facebook server answers here.
 */
@RunWith(RobolectricTestRunner::class)
class FacebookSignInJobTest {
    private val server: BackendServer = JobSupport.startBackend(freshConfig = true)

    @After fun stop() = server.stop()

    @Test
    fun facebookLoginResultGoesOnToTheProfile() {
        // The SDK's provider from the manifest starts it on a device; Robolectric starts no providers itself
        Robolectric.setupContentProvider(FacebookInitProvider::class.java)
        val activity = Robolectric.buildActivity(LandingActivity::class.java).setup().get()

        activity.findViewById<View>(R.id.bLoginFacebook).performClick()
        val login = shadowOf(activity).nextStartedActivityForResult
        assertEquals("com.facebook.FacebookActivity", login?.intent?.component?.className)

        // What Facebook's screen hands back for a user who accepts
        val request = login.intent.getBundleExtra(LoginFragment.REQUEST_KEY)!!.getParcelable<LoginClient.Request>(LoginFragment.EXTRA_REQUEST)!!
        val token = AccessToken("fb-token", request.applicationId, "4711", request.permissions, null, null, null, null, null, null)
        val result = Intent().putExtra(LoginFragment.RESULT_KEY, LoginClient.Result.createTokenResult(request, token))
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, result)

        // The profile request (FacebookProfileCallback) fails without Facebook's Graph server, and the app says so
        val error = activity.getString(R.string.we_could_not_process_your_request_at_this_time)
        assertTrue(JobSupport.waitFor { ShadowToast.getTextOfLatestToast() == error })
    }
}
