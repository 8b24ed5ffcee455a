package com.dorderio.app.jobs

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import app.util.Prefs
import com.dorderio.app.DrawerItem
import com.dorderio.app.activity.main.MainActivity
import com.dorderio.app.fragments.tour.RateApp
import com.dorderio.app.utilities.userPrefs
import com.dorderio.certificates.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.rm3l.maoni.ui.MaoniActivity
import stubs.server.BackendServer

/** The drawer's "rate" entry opens the rating dialog; five stars send the user to the store page and the prompt stops; one star and an improvement open the feedback form. */
@RunWith(RobolectricTestRunner::class)
class RateAppJobTest {
    private lateinit var server: BackendServer
    @After fun tearDown() { server.stop(); JobSupport.resetPicasso() }

    /** Signs a user in and opens the rating dialog from the home screen's drawer entry. */
    private fun rateDialog(): Pair<MainActivity, RateApp> {
        server = JobSupport.startBackend()
        JobSupport.signIn(server.url(), "t4user@example.com", JobSupport.SignInStore.PREFS, "Tess")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // What DrawerActivity.selectItem does with the drawer entry (the drawer has no menu resource)
        main.shouldInterceptItem(DrawerItem.RATE, null)
        JobSupport.waitFor(500) { false }
        return main to main.supportFragmentManager.fragments.single { it is RateApp } as RateApp
    }

    @Test
    fun fiveStarsOpenTheStoreListing() {
        // A device with a store app that opens market:// links
        val store = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + RuntimeEnvironment.getApplication().packageName))
        shadowOf(RuntimeEnvironment.getApplication().packageManager).addResolveInfoForIntent(store,
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.android.vending"; name = "Store" } })
        val (main, dialog) = rateDialog()

        dialog.requireView().findViewById<View>(R.id.b5).performClick()
        val opened = JobSupport.nextStarted(main)
        assertEquals(store.data, opened?.data)
        assertTrue(Prefs.getBoolean(userPrefs, "prefsKeyDoNotShowRating"))
    }

    @Test
    fun oneStarAndAnImprovementOpenTheFeedbackForm() {
        val (main, dialog) = rateDialog()

        dialog.requireView().findViewById<View>(R.id.b1).performClick()
        // "Make it easier to use", the first of the improvements offered
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).listView.performItemClick(null, 0, 0)
        assertEquals(MaoniActivity::class.java.name, JobSupport.nextStarted(main)?.component?.className)
    }
}
