package com.dorderio.app.jobs

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import com.dorderio.app.activity.SetupBrandKitActivity
import com.dorderio.app.fragments.tour.BrandKitCompanyDetails
import com.dorderio.app.fragments.tour.BrandKitCompanyCategory
import app.setup.BrandKitLibraryFragment
import com.dorderio.app.utilities.userPrefs
import com.dorderio.certificates.R
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Job 23: the brand kit setup wizard (welcome, company category, company details, library). */
@RunWith(RobolectricTestRunner::class)
class BrandKitSetupJobTest {
    @After fun tearDown() = JobSupport.resetPicasso()

    @Test
    fun companyDetailsEnteredInTheWizardAreStoredOnTheAccount() {
        val server = JobSupport.startBackend()
        val me = JobSupport.signIn(server.url(), "e-${System.nanoTime()}@example.com", JobSupport.SignInStore.LOGIN_RESPONSE, "Ann")
        val activity = Robolectric.buildActivity(SetupBrandKitActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), SetupBrandKitActivity::class.java)).setup().get()
        val next = activity.findViewById<View>(R.id.bNext)
        fun current() = activity.supportFragmentManager.findFragmentById(R.id.container)

        next.performClick() // welcome
        assertTrue(JobSupport.waitFor { current() is BrandKitCompanyCategory })
        next.performClick() // category: stored as it is
        assertTrue(JobSupport.waitFor { current() is BrandKitCompanyDetails })
        current()!!.requireView().findViewById<EditText>(R.id.etCompanyName).setText("Acme Bakery")
        current()!!.requireView().findViewById<EditText>(R.id.etWebsiteUrl).setText("acme.example")
        next.performClick()
        assertTrue(JobSupport.waitFor { current() is BrandKitLibraryFragment })
        next.performClick() // finish

        val details = JSONObject(JobSupport.call(server, me, "GET", "business/users/me")).getJSONArray("details")
        val stored = (0 until details.length()).associate { details.getJSONObject(it).getString("type") to details.getJSONObject(it).getString("content") }
        assertEquals("Acme Bakery" to "acme.example", stored["company_name"] to stored["company_website"])
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(activity.isFinishing && userPrefs().getBoolean("prefsKeyIsBrandKitSetup", false))
        server.stop()
    }
}
