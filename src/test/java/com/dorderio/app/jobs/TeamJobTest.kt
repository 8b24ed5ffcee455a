/*
 * Opens the team screen the way the drawer does and checks its list for two kinds of user. A free
 * user's list shows the invite pitch, and its upgrade button must start the upgrade screen. A
 * workspace owner's list shows the members, and inviting an address adds a non-admin member while
 * the owner stays admin. Both tests measure and lay out the list by hand so its rows exist for
 * findViewById.
 */
package com.dorderio.app.jobs

import android.view.View
import android.widget.TextView
import com.dorderio.app.DrawerItem
import com.dorderio.app.activity.UpgradeActivity
import com.dorderio.app.activity.main.MainActivity
import com.dorderio.app.activity.main.TeamActivity
import com.dorderio.certificates.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubs.server.BackendServer

/** The drawer's team entry opens the team screen; a user without Pro+ gets the invite pitch and the way to upgrade. */
@RunWith(RobolectricTestRunner::class)
class TeamJobTest {
    private lateinit var server: BackendServer
    /**
     * The field is reassigned in each test, so tearDown always stops the server that test started.
     */
    @After fun tearDown() { server.stop(); JobSupport.resetPicasso() }

    @Test
    fun freeUserIsOfferedTheUpgradeToShareWithATeam() {
        server = JobSupport.startBackend()
        JobSupport.signIn(server.url(), "t4user@example.com", JobSupport.SignInStore.PREFS, "Tess")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // What DrawerActivity.selectItem does with the drawer entry (the drawer has no menu resource)
        main.shouldInterceptItem(DrawerItem.TEAM, null)
        // The intent the main screen started is replayed to build the team screen, so its extras
        // match what the drawer passes.
        val team = Robolectric.buildActivity(TeamActivity::class.java, JobSupport.nextStarted(main)).setup().get()
        val list = JobSupport.firstRecycler(team.window.decorView)!!
        // The condition never holds, so the call only gives the list's data time to arrive before
        // the layout below.
        JobSupport.waitFor(1000) { false }
        // Zero measure specs mean unspecified size, so the list sizes itself to its content before
        // the 1080 by 1920 layout binds the rows.
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)

        assertEquals("Invite up to 5 users", list.findViewById<TextView>(R.id.tvInvite).text.toString())
        list.findViewById<View>(R.id.bUpgrade).performClick()
        assertEquals(UpgradeActivity::class.java.name, JobSupport.nextStarted(team)?.component?.className)
    }

    @Test
    fun workspaceOwnerSeesTheMembersAndInvitesOne() {
        server = JobSupport.startBackend()
        // A unique address per run keeps the owner account new for each run.
        val email = "t4owner-${System.nanoTime()}@example.com"
        val me = JobSupport.signIn(server.url(), email, JobSupport.SignInStore.LOGIN_INFO, "Tess")
        JobSupport.enterWorkspace(server.url(), me)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.shouldInterceptItem(DrawerItem.TEAM, null)
        val team = Robolectric.buildActivity(TeamActivity::class.java, JobSupport.nextStarted(main)).setup().get()
        // The owner's own entry appearing in the loaded items marks the member fetch as complete.
        assertTrue(JobSupport.waitFor { team.items.any { it.email == email } })
        val list = JobSupport.firstRecycler(team.window.decorView)!!
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)

        list.findViewById<TextView>(R.id.etEmails).text = "bob@example.com"
        list.findViewById<View>(R.id.bInvite).performClick()
        assertTrue(JobSupport.waitFor { team.items.any { it.email == "bob@example.com" && !it.isAdmin } })
        assertTrue(team.items.single { it.email == email }.isAdmin)
    }
}
