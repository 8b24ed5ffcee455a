package com.dorderio.app.jobs

import androidx.recyclerview.widget.RecyclerView
import com.dorderio.app.activity.main.NotificationsActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubs.server.BackendServer

/** Job 35: the notifications screen lists what the backend holds for the user. */
@RunWith(RobolectricTestRunner::class)
class NotificationsTest {
    private lateinit var server: BackendServer
    @After fun tearDown() { server.stop(); JobSupport.resetPicasso() }

    @Test
    fun listsTeamInvitationAndMarksItViewedOnLeaving() {
        server = JobSupport.startBackend()
        val me = JobSupport.signIn(server.url(), "tess@example.com", JobSupport.SignInStore.PREFS, "Tess")
        // Another user invites this one to a team: the server files a notification for her.
        val owner = JobSupport.register(server, "olly@example.com", firstName = "Olly")
        val company = org.json.JSONObject(JobSupport.call(server, owner, "POST", "brand/companies", """{"name":"Olly Ltd"}"""))
        JobSupport.call(server, owner, "POST", "brand/companies/${company.getLong("id")}/memberships", """{"email":"tess@example.com"}""")
        assertTrue(JobSupport.call(server, me, "GET", "inkive/checknotifications").contains("\"notifications\":1"))

        val controller = Robolectric.buildActivity(NotificationsActivity::class.java).setup()
        val activity = controller.get()
        val list = activity.recyclerView
        assertTrue(JobSupport.waitFor { (list.adapter?.itemCount ?: 0) == 1 })

        activity.finish()
        assertTrue(JobSupport.waitFor { JobSupport.call(server, me, "GET", "inkive/checknotifications").contains("\"notifications\":0") })
    }
}
