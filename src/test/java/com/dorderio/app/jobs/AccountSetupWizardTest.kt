package com.dorderio.app.jobs

import android.view.View
import com.dorderio.app.activity.AccountSetupActivity
import com.dorderio.app.fragments.tour.SetupScreenBusiness
import com.dorderio.app.fragments.tour.SetupScreenEmployees
import com.dorderio.app.fragments.tour.SetupScreenProjects
import com.dorderio.app.fragments.tour.SetupScreenUserType
import com.dorderio.certificates.R
import com.google.android.material.button.MaterialButtonToggleGroup
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubs.server.BackendServer

/** Job 9: the account setup wizard, page by page, up to the answers stored on the backend. */
@RunWith(RobolectricTestRunner::class)
class AccountSetupWizardTest {
    private val server: BackendServer = JobSupport.startBackend()
    private val login = JobSupport.signIn(server.url(), "h-${System.nanoTime()}@example.com", JobSupport.SignInStore.LOGIN_INFO)
    private val activity = Robolectric.buildActivity(AccountSetupActivity::class.java).setup().get()

    @After fun stop() { server.stop(); JobSupport.resetPicasso() }

    /** Checks [id] in the group [groupId] of the current page and goes on with Next. */
    private fun choose(groupId: Int, id: Int) {
        activity.currentScreen!!.requireView().findViewById<MaterialButtonToggleGroup>(groupId).check(id)
        assertTrue(JobSupport.waitFor(500) { activity.findViewById<View>(R.id.bNext).isEnabled })
        activity.findViewById<View>(R.id.bNext).performClick()
    }

    private fun storedDetails() = JobSupport.call(server, login, "GET", "business/users/me")

    @Test
    fun businessUserPicksIndustryAndCompanySize() {
        assertTrue(JobSupport.waitFor { activity.currentScreen is SetupScreenUserType })
        choose(R.id.rgUserType, R.id.rbBusiness)
        assertTrue(JobSupport.waitFor { activity.currentScreen is SetupScreenBusiness })

        // The industries of the bundled business_categories.zip
        val business = activity.currentScreen as SetupScreenBusiness
        assertTrue(JobSupport.waitFor { business.items.isNotEmpty() })
        val list = JobSupport.firstRecycler(business.requireView())!!
        list.measure(0, 0); list.layout(0, 0, 480, 800)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertTrue(JobSupport.waitFor(500) { activity.findViewById<View>(R.id.bNext).isEnabled })
        activity.findViewById<View>(R.id.bNext).performClick()

        assertTrue(JobSupport.waitFor { activity.currentScreen is SetupScreenEmployees })
        choose(R.id.rgEmployees, R.id.rb10to49)
        assertTrue(JobSupport.waitFor { activity.isFinishing })
        val details = storedDetails()
        assertTrue(details, details.contains("""{"type":"company_industry","content":"retail"}"""))
        assertTrue(details, details.contains("""{"type":"company_size","content":"10_49"}"""))
    }

    @Test
    fun personalUserPicksProjects() {
        assertTrue(JobSupport.waitFor { activity.currentScreen is SetupScreenUserType })
        choose(R.id.rgUserType, R.id.rbPersonal)
        assertTrue(JobSupport.waitFor { activity.currentScreen is SetupScreenProjects })

        choose(R.id.llUserProjects, R.id.cbFamily)
        assertTrue(JobSupport.waitFor { activity.isFinishing })
        val details = storedDetails()
        assertTrue(details, details.contains("""{"type":"dorderio_specific_use","content":"family"}"""))
    }
}
