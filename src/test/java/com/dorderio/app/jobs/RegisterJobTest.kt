/*
 * Drives email sign-up against a backend started with a fresh configuration. The landing flow's
 * email check yields an intent for RegisterActivity, and the test fills and sends the form.
 * Success is judged by a welcome message in the server's outbox. The test then replays the later
 * screens by hand, building each activity from the intent the previous one started: the upgrade
 * offer, then the main screen, whose drawer header must offer account setup.
 */
package com.dorderio.app.jobs

import android.content.Intent
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import app.util.Prefs
import com.dorderio.app.LandingActivity
import com.dorderio.app.IntroActivity
import com.dorderio.app.activity.AccountSetupActivity
import com.dorderio.app.activity.UpgradeActivity
import com.dorderio.app.activity.main.LoginActivity
import com.dorderio.app.activity.main.MainActivity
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

/** Register with email. */
@RunWith(RobolectricTestRunner::class)
class RegisterJobTest {
    /**
     * JUnit creates a new instance for every test method, so each test gets its own backend, and
     * stop() shuts it afterwards.
     */
    private val server: BackendServer = JobSupport.startBackend(freshConfig = true)

    @After fun stop() = server.stop()

    /**
     * An unknown email on the landing screen opens registration with it; sending the form creates the account, entered as
     * new; back from the upgrade offer, the drawer offers to set up the account.
     */
    @Test
    fun unknownEmailRegistersANewAccount() {
        // The stand-in resources have no Flurry key, and Flurry throws on an empty one: the user's
        // "no tracking" setting keeps analytics off
        Prefs.getPreferences(null).edit().putBoolean("prefsKeyTrackingDisabled", true).commit()
        val toRegister = JobSupport.continueWithEmail("fay@example.com")
        assertEquals(RegisterActivity::class.java.name, toRegister?.component?.className)

        val activity = Robolectric.buildActivity(RegisterActivity::class.java, toRegister).setup().get()
        // Nothing is started on launch: the screen stays on the form that the next lines fill.
        assertEquals(null, shadowOf(activity).nextStartedActivity)
        assertEquals("fay@example.com", activity.findViewById<EditText>(R.id.etEmail).text.toString())
        activity.findViewById<EditText>(R.id.etName).setText("Fay Doe")
        activity.findViewById<EditText>(R.id.etPassword).setText("Secret123")
        // With ?. these lines do nothing when the layout has no such checkbox.
        activity.findViewById<CompoundButton>(R.id.cbTerms)?.isChecked = true
        activity.findViewById<CompoundButton>(R.id.cbPrivacy)?.isChecked = true
        activity.findViewById<View>(R.id.bRegister).performClick()

        // Registration is confirmed by the welcome message the server queued, matched on its text
        // and the address, rather than by anything on screen.
        val ok = JobSupport.waitFor { server.outbox().any { it.contains("Welcome") && it.contains("fay@example.com") } }
        assertTrue(ok)
        val offer = JobSupport.nextStarted(activity)
        // The upgrade offer is started with argReason set to the sign-up label.
        assertEquals("Sign up", offer?.getStringExtra("argReason"))

        // Back from the upgrade offer goes home, whose drawer offers the account setup wizard (a device's back ends
        // the offer through its finish(), which Robolectric's Activity.onBackPressed skips)
        val upgrade = Robolectric.buildActivity(UpgradeActivity::class.java, offer).setup().get()
        upgrade.finish()
        val home = Robolectric.buildActivity(MainActivity::class.java, JobSupport.nextStarted(upgrade)).setup().get()
        home.findViewById<View>(R.id.bDrawer).performClick()
        val incentive = home.drawerHeaderView.findViewById<TextView>(R.id.tvIncentive)
        // Polled rather than read once, because the test expects the incentive to settle only
        // after the drawer opens; both visibility and the exact label must match.
        assertTrue(JobSupport.waitFor { incentive.visibility == View.VISIBLE && incentive.text.toString() == home.getString(R.string.set_up_your_account) })
        incentive.performClick()
        assertEquals(AccountSetupActivity::class.java.name, JobSupport.nextStarted(home)?.component?.className)
    }
}
