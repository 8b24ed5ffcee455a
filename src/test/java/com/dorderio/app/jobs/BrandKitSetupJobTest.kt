/*
 * Walks a workspace member through the brand kit setup wizard that the first open of BRAND_ASSETS
 * starts, then checks what the backend and the preferences hold. The test builds
 * SetupBrandKitActivity from the recorded intent. It then presses the shared Next button once per
 * page, waiting each time for the page's fragment in R.id.container before filling it. The company
 * name, website and chosen country must come back from business/users/me as typed details. The
 * activity must finish with RESULT_OK after the setup flag is saved.
 */
package com.dorderio.app.jobs

import android.app.Activity
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import com.dorderio.app.Screen
import com.dorderio.app.activity.SetupBrandKitActivity
import com.dorderio.app.fragments.tour.BrandKitCompanyDetails
import com.dorderio.app.fragments.tour.BrandKitCompanyCategory
import com.dorderio.app.widget.BusinessCategoryPicker
import com.dorderio.app.widget.CountryPicker
import app.setup.BrandKitLibraryFragment
import com.dorderio.app.utilities.userPrefs
import com.dorderio.certificates.R
import com.dorderio.core.activity.ContainerActivity
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The brand kit setup wizard (welcome, company category, company details, library), started by the brand kit's first open. */
@RunWith(RobolectricTestRunner::class)
class BrandKitSetupJobTest {
    /**
     * Runs after each test even when it fails, so Picasso is always reset. The server, by
     * contrast, is stopped only on the test's last line.
     */
    @After fun tearDown() = JobSupport.resetPicasso()

    @Test
    fun firstOpenOfTheBrandKitSetsItUpAndStoresTheCompanyDetails() {
        val server = JobSupport.startBackend()
        val me = JobSupport.signIn(server.url(), "e-${System.nanoTime()}@example.com", JobSupport.SignInStore.LOGIN_INFO, "Ann")
        JobSupport.enterWorkspace(server.url(), me)
        // Opening BRAND_ASSETS does not show the kit yet for this user: the screen must start
        // SetupBrandKitActivity instead.
        val assets = Robolectric.buildActivity(ContainerActivity::class.java).setup().get()
        ContainerActivity.openScreen(assets, Screen.BRAND_ASSETS)
        val started = JobSupport.nextStarted(assets)
        assertEquals(SetupBrandKitActivity::class.java.name, started?.component?.className)
        val activity = Robolectric.buildActivity(SetupBrandKitActivity::class.java, started).setup().get()
        val next = activity.findViewById<View>(R.id.bNext)
        // current reads the fragment in R.id.container afresh on every call, because the wizard
        // replaces it at each Next.
        fun current() = activity.supportFragmentManager.findFragmentById(R.id.container)
        // Sends a single ACTION_DOWN at (1, 1), stamped with the current uptime; no ACTION_UP
        // follows. The spinners' pickers are expected to open from this down event alone.
        fun touch(v: View) = v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1f, 1f, 0))

        next.performClick() // welcome
        assertTrue(JobSupport.waitFor { current() is BrandKitCompanyCategory })
        // The industry spinner must open BusinessCategoryPicker. Nothing is chosen in it, so the
        // category keeps whatever value it already had.
        touch(current()!!.requireView().findViewById<Spinner>(R.id.sIndustry))
        assertTrue(JobSupport.waitFor { activity.supportFragmentManager.fragments.any { it is BusinessCategoryPicker } })
        touch(current()!!.requireView().findViewById<Spinner>(R.id.sCountry))
        var countries: CountryPicker? = null
        assertTrue(JobSupport.waitFor { countries = activity.supportFragmentManager.fragments.filterIsInstance<CountryPicker>().firstOrNull(); countries?.items?.isNotEmpty() == true })
        // The FR entry is picked by its code. Its name is what the spinner must then show, while
        // the code is what the backend must store.
        val country = countries!!.items.first { it.code == "FR" }
        // onItemClick is called directly with the entry's index, instead of tapping a row.
        countries!!.onItemClick(countries!!.items.indexOf(country), countries!!.requireView())
        assertTrue(JobSupport.waitFor { current()!!.requireView().findViewById<Spinner>(R.id.sCountry).selectedItem == country.name })
        next.performClick() // category
        assertTrue(JobSupport.waitFor { current() is BrandKitCompanyDetails })
        current()!!.requireView().findViewById<EditText>(R.id.etCompanyName).setText("Acme Bakery")
        current()!!.requireView().findViewById<EditText>(R.id.etWebsiteUrl).setText("acme.example")
        next.performClick()
        assertTrue(JobSupport.waitFor { current() is BrandKitLibraryFragment })
        // This last Next finishes the wizard; the details are then read straight from the backend.
        next.performClick() // finish

        val details = JSONObject(JobSupport.call(server, me, "GET", "business/users/me")).getJSONArray("details")
        // Each details entry is a type and content pair. associate keys them by type, so if a type
        // appears twice, the last content wins.
        val stored = (0 until details.length()).associate { details.getJSONObject(it).getString("type") to details.getJSONObject(it).getString("content") }
        assertEquals(listOf("Acme Bakery", "acme.example", "FR"), listOf(stored["company_name"], stored["company_website"], stored["country_code"]))
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // The flag is read with false as the default, so a missing key fails the check.
        assertTrue(activity.isFinishing && userPrefs().getBoolean("prefsKeyIsBrandKitSetup", false))
        server.stop()
    }
}
