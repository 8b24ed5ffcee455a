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
    @After fun tearDown() { server.stop(); T4Support.resetPicasso() }

    @Test
    fun listsTeamInvitationAndMarksItViewedOnLeaving() {
        server = T4Support.startServer()
        val me = T4Support.signIn(server, "tess@example.com")
        // Another user invites this one to a team: the server files a notification for her.
        val owner = T4Support.register(server, "olly@example.com")
        val company = org.json.JSONObject(T4Support.call(server, owner, "POST", "brand/companies", """{"name":"Olly Ltd"}"""))
        T4Support.call(server, owner, "POST", "brand/companies/${company.getLong("id")}/memberships", """{"email":"tess@example.com"}""")
        assertTrue(T4Support.call(server, me, "GET", "inkive/checknotifications").contains("\"notifications\":1"))

        val controller = Robolectric.buildActivity(NotificationsActivity::class.java).setup()
        val activity = controller.get()
        val list = activity.recyclerView
        assertTrue(T4Support.waitFor { (list.adapter?.itemCount ?: 0) == 1 })

        activity.finish()
        assertTrue(T4Support.waitFor { T4Support.call(server, me, "GET", "inkive/checknotifications").contains("\"notifications\":0") })
    }
}
