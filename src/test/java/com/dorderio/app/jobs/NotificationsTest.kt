package com.dorderio.app.jobs

import android.view.View
import com.dorderio.app.activity.main.NotificationsActivity
import com.dorderio.app.activity.main.ProfileActivity
import com.dorderio.certificates.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubs.server.BackendServer

/** Job 35: the notifications screen lists what the backend holds for the user; a sender's picture opens their profile. */
@RunWith(RobolectricTestRunner::class)
class NotificationsTest {
    private lateinit var server: BackendServer
    @After fun tearDown() { server.stop(); JobSupport.resetPicasso() }

    @Test
    fun listsTeamInvitationWhoseSenderOpensHisProfileAndMarksItViewedOnLeaving() {
        server = JobSupport.startBackend()
        val me = JobSupport.signIn(server.url(), "tess@example.com", JobSupport.SignInStore.PREFS, "Tess")
        // Another user invites this one to a team: the server files a notification for her.
        val owner = JobSupport.register(server, "olly@example.com", firstName = "Olly")
        val company = org.json.JSONObject(JobSupport.call(server, owner, "POST", "brand/companies", """{"name":"Olly Ltd"}"""))
        JobSupport.call(server, owner, "POST", "brand/companies/${company.getLong("id")}/memberships", """{"email":"tess@example.com"}""")
        assertTrue(JobSupport.call(server, me, "GET", "inkive/checknotifications").contains("\"notifications\":1"))

        val controller = Robolectric.buildActivity(NotificationsActivity::class.java).setup()
        val activity = controller.get()
        assertTrue(activity.items.toString(), JobSupport.waitFor { activity.items.singleOrNull()?.masterName == "Olly" })

        // The inviter's picture opens his profile
        val list = activity.recyclerView
        list.measure(1080, 1920); list.layout(0, 0, 1080, 1920)
        val row = (0 until list.childCount).map { list.getChildAt(it) }.first { it.findViewById<View>(R.id.ivProfilePicture) != null }
        row.findViewById<View>(R.id.ivProfilePicture).performClick()
        val profile = JobSupport.nextStarted(activity)
        assertEquals(ProfileActivity::class.java.name, profile?.component?.className)
        assertEquals(owner.getString("user_id"), profile?.getStringExtra("argUserId"))

        activity.finish()
        assertTrue(JobSupport.waitFor { JobSupport.call(server, me, "GET", "inkive/checknotifications").contains("\"notifications\":0") })
    }
}
