/*
 * Robolectric test that signs a user into a local backend through the PREFS store and sends
 * RedirectActivity the DOWNGRADE target's ordinal. It then builds SettingsActivity from the intent
 * that was started. From the preference fragment tagged PREFERENCE_FRAGMENT it checks the plan
 * summary, checks that no cancel entry exists, and checks that the upgrade entry starts
 * UpgradeActivity.
 */
package com.dorderio.app.jobs

import android.content.Intent
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.dorderio.app.RedirectActivity
import com.dorderio.app.activity.UpgradeActivity
import com.dorderio.app.activity.main.SettingsActivity
import com.dorderio.app.utilities.RedirectTarget
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.server.BackendServer

/** The downgrade redirect of a user without a store subscription lands on Settings, which shows the free plan with nothing to cancel. */
@RunWith(RobolectricTestRunner::class)
class DowngradeJobTest {
    private lateinit var server: BackendServer
    /**
     * The server is assigned inside the test, and tearDown stops it along with the Picasso reset.
     */
    @After fun tearDown() { server.stop(); JobSupport.resetPicasso() }

    @Test
    fun downgradeOfAFreeUserShowsTheFreePlanAndOnlyOffersUpgrading() {
        server = JobSupport.startBackend()
        JobSupport.signIn(server.url(), "t4user@example.com", JobSupport.SignInStore.PREFS, "Tess")
        // The target travels as its enum ordinal under the index extra, so reordering
        // RedirectTarget changes which screen this asks for.
        val intent = Intent(RuntimeEnvironment.getApplication(), RedirectActivity::class.java).putExtra("index", RedirectTarget.DOWNGRADE.ordinal)
        val redirect = Robolectric.buildActivity(RedirectActivity::class.java, intent).setup().get()
        val next = JobSupport.nextStarted(redirect)
        assertEquals(SettingsActivity::class.java.name, next?.component?.className)

        val settings = Robolectric.buildActivity(SettingsActivity::class.java, next).setup().get()
        val fragment = settings.supportFragmentManager.findFragmentByTag("PREFERENCE_FRAGMENT") as PreferenceFragmentCompat
        assertEquals("Free forever", fragment.findPreference<Preference>("key_plan")!!.summary)
        // findPreference returns null only when the entry is absent from the screen, not when it
        // is merely hidden.
        assertNull(fragment.findPreference<Preference>("key_cancel_subscription"))
        fragment.findPreference<Preference>("key_upgrade")!!.performClick()
        assertEquals(UpgradeActivity::class.java.name, JobSupport.nextStarted(settings)?.component?.className)
    }
}
