/*
 * Exercises password reset through the real screens. A user is registered on a local backend, and
 * the landing screen hands the known address to the log-in screen. The forgot-password toggle then
 * turns that screen's log-in button into the reset request. The backend's outbox is polled for the
 * reset mail, and the latest dialog for the confirmation text. JUnit makes a new instance per
 * test, so each test gets its own backend, stopped afterwards.
 */
package com.dorderio.app.jobs

import android.content.Intent
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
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
import org.robolectric.shadows.ShadowDialog
import stubs.server.BackendServer
import tools.hashPassword

/** Forgot password. */
@RunWith(RobolectricTestRunner::class)
class ForgotPasswordJobTest {
    private val server: BackendServer = JobSupport.startBackend(freshConfig = true)

    @After fun stop() = server.stop()

    /** "Forgot password" turns the log-in into the reset form; sending it makes the server mail a reset link, and the app says so. */
    @Test
    fun forgotPasswordMailsAResetLink() {
        // The account must exist first, otherwise the landing screen opens registration and
        // loginFromLanding fails its check.
        JobSupport.register(server, "cat@example.com", hashPassword("Secret123")!!)
        val activity = JobSupport.loginFromLanding("cat@example.com")
        activity.findViewById<View>(R.id.bForgotPassword).performClick()
        // The password field is hidden in reset mode, which proves the toggle took effect before
        // the same button submits.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.tilPassword).visibility)
        activity.findViewById<View>(R.id.bLogin).performClick()

        // Polls the backend's sent mail for a reset message addressed to the account, since the
        // request runs asynchronously.
        assertTrue(JobSupport.waitFor { server.outbox().any { it.contains("Reset your password") && it.contains("cat@example.com") } })
        val sent = activity.getString(R.string.we_have_sent_an_email_to_your_specified_address_etc)
        // startsWith because the shown message may carry more text after the resource string. The
        // safe cast keeps the poll going while the latest dialog is not yet an AlertDialog.
        assertTrue(JobSupport.waitFor { (ShadowDialog.getLatestDialog() as? AlertDialog)?.findViewById<TextView>(android.R.id.message)?.text?.startsWith(sent) == true })
    }
}
