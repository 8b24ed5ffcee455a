/*
 * Drives the account setup wizard end to end under Robolectric against a stub backend. Each test
 * registers a fresh account, signs in, passes the upgrade offer and opens the wizard through a
 * deep link on the home screen. It then answers each page and reads the account details back to
 * check the stored answers. open() records every controller so stop() can tear them down along
 * with the server.
 */
package com.dorderio.app.jobs

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.dorderio.app.activity.AccountSetupActivity
import com.dorderio.app.activity.UpgradeActivity
import com.dorderio.app.activity.main.MainActivity
import com.dorderio.app.fragments.tour.SetupScreenBusiness
import com.dorderio.app.fragments.tour.SetupScreenEmployees
import com.dorderio.app.fragments.tour.SetupScreenProjects
import com.dorderio.app.fragments.tour.SetupScreenUserType
import com.dorderio.certificates.R
import com.google.android.material.button.MaterialButtonToggleGroup
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import stubs.server.BackendServer
import tools.hashPassword

/** The account setup wizard from its link, page by page, up to the answers stored on the backend. */
@RunWith(RobolectricTestRunner::class)
class AccountSetupWizardTest {
    private val server: BackendServer = JobSupport.startBackend(freshConfig = true)
    /**
     * nanoTime keeps each test's address distinct, so two tests do not register the same account.
     */
    private val email = "h-${System.nanoTime()}@example.com"
    /**
     * Registers at construction, before any screen opens; storedDetails authenticates with the
     * returned login.
     */
    private val login = JobSupport.register(server, email, hashPassword("Secret123")!!)
    // A change of the app's locale recreates the wizard: the controller holds the one shown
    private lateinit var wizard: ActivityController<AccountSetupActivity>
    /**
     * Reads the controller on every access, so it returns whichever activity the controller
     * currently holds.
     */
    private val activity get() = wizard.get()

    // The screens opened, closed after the test: the event bus would hand them the next test's events
    private val opened = mutableListOf<ActivityController<*>>()
    /**
     * setup() takes the activity through create, start and resume before the controller is
     * recorded.
     */
    private fun <T : Activity> open(c: Class<T>, intent: Intent?) = Robolectric.buildActivity(c, intent).setup().also { opened += it }

    /**
     * Each screen is paused, stopped and destroyed in lifecycle order before the server stops and
     * Picasso is reset.
     */
    @After fun stop() { opened.forEach { it.pause().stop().destroy() }; server.stop(); JobSupport.resetPicasso() }

    /** Checks [id] in the group [groupId] of the current page and goes on with Next. */
    private fun choose(groupId: Int, id: Int) {
        activity.currentScreen!!.requireView().findViewById<MaterialButtonToggleGroup>(groupId).check(id)
        // Next must turn enabled after the choice, so a page that does not register it fails here
        // instead of at a later page.
        assertTrue(JobSupport.waitFor(500) { activity.findViewById<View>(R.id.bNext).isEnabled })
        activity.findViewById<View>(R.id.bNext).performClick()
    }

    /**
     * Signs in and goes home past the upgrade offer, whose session start fetches the account's onboarding actions;
     * then the link "<app_scheme>://app/incentive/?setup" opens the home screen, which opens the wizard.
     */
    private fun openWizardFromLink() {
        val signIn = JobSupport.login(email)
        signIn.findViewById<EditText>(R.id.etPassword).setText("Secret123")
        signIn.findViewById<View>(R.id.bLogin).performClick()
        // The sign-in screen's next started intent opens the upgrade offer.
        val offer = open(UpgradeActivity::class.java, JobSupport.nextStarted(signIn)).get()
        offer.finish() // back, as in RegisterJobTest
        val home = open(MainActivity::class.java, JobSupport.nextStarted(offer)).get()
        val incentive = home.drawerHeaderView.findViewById<TextView>(R.id.tvIncentive)
        // Waits for the drawer's incentive text to switch to the setup prompt before following the
        // link.
        assertTrue(JobSupport.waitFor { incentive.text.toString() == home.getString(R.string.set_up_your_account) })

        // A second MainActivity is built from the link intent; the wizard is reached only through
        // the intent that activity starts.
        val linked = open(MainActivity::class.java, JobSupport.openLink(home.getString(R.string.app_scheme) + "://app/incentive/?setup")).get()
        val started = JobSupport.nextStarted(linked)
        assertEquals(AccountSetupActivity::class.java.name, started?.component?.className)
        wizard = open(AccountSetupActivity::class.java, started)
    }

    /**
     * Raw response body of the backend's user details for this login; the asserts check it by
     * substring.
     */
    private fun storedDetails() = JobSupport.call(server, login, "GET", "business/users/me")

    @Test
    fun businessUserPicksIndustryAndCompanySize() {
        openWizardFromLink()
        assertTrue(JobSupport.waitFor { activity.currentScreen is SetupScreenUserType })
        choose(R.id.rgUserType, R.id.rbBusiness)
        assertTrue(JobSupport.waitFor { activity.currentScreen is SetupScreenBusiness })

        // The industries of the bundled business_categories.zip
        val business = activity.currentScreen as SetupScreenBusiness
        assertTrue(JobSupport.waitFor { business.items.isNotEmpty() })
        val list = JobSupport.firstRecycler(business.requireView())!!
        // Unspecified measure specs (0) and then a 480 by 800 layout make the list bind its rows.
        // Without a layout no view holder exists, and the lookup at position 0 would return null.
        list.measure(0, 0); list.layout(0, 0, 480, 800)
        // Picks the first industry, which the asserts below expect to be stored as retail.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertTrue(JobSupport.waitFor(500) { activity.findViewById<View>(R.id.bNext).isEnabled })
        activity.findViewById<View>(R.id.bNext).performClick()

        assertTrue(JobSupport.waitFor { activity.currentScreen is SetupScreenEmployees })
        choose(R.id.rgEmployees, R.id.rb10to49)
        // The wizard finishes itself after the last page, and only then are the answers read back.
        assertTrue(JobSupport.waitFor { activity.isFinishing })
        val details = storedDetails()
        assertTrue(details, details.contains("""{"type":"dorderio_general_use","content":"business"}"""))
        assertTrue(details, details.contains("""{"type":"company_industry","content":"retail"}"""))
        assertTrue(details, details.contains("""{"type":"company_size","content":"10_49"}"""))
    }

    @Test
    fun personalUserPicksProjects() {
        openWizardFromLink()
        assertTrue(JobSupport.waitFor { activity.currentScreen is SetupScreenUserType })
        choose(R.id.rgUserType, R.id.rbPersonal)
        assertTrue(JobSupport.waitFor { activity.currentScreen is SetupScreenProjects })

        // The projects page is also a toggle group, so the same choose helper checks the family
        // option.
        choose(R.id.llUserProjects, R.id.cbFamily)
        assertTrue(JobSupport.waitFor { activity.isFinishing })
        val details = storedDetails()
        assertTrue(details, details.contains("""{"type":"dorderio_general_use","content":"personal"}"""))
        assertTrue(details, details.contains("""{"type":"dorderio_specific_use","content":"family"}"""))
    }
}
