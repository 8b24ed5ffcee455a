/*
 * Runs the notifications screen against a stub backend shared by two users. Olly creates two
 * designs and shares each with Tess, and the server's check endpoint then counts two notifications
 * for her. Her screen must still show only the empty-state row, since shares are counted but not
 * listed. Finishing the activity must bring the server count to zero.
 */
package com.dorderio.app.jobs

import android.view.View
import android.widget.TextView
import com.dorderio.app.activity.main.NotificationsActivity
import com.dorderio.certificates.R
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubs.server.BackendServer

/**
 * The notifications screen lists what the backend holds for the user in the kinds it reads (a design shared
 * with her is a follower's activity, which it counts but does not list); leaving marks them viewed.
 */
@RunWith(RobolectricTestRunner::class)
class NotificationsTest {
    /**
     * Set inside the test rather than at construction, so tearDown can stop the server that the
     * test started.
     */
    private lateinit var server: BackendServer
    @After fun tearDown() { server.stop(); JobSupport.resetPicasso() }

    @Test
    fun designsSharedWithHerAreCountedListNoRowWithoutTextAndAreMarkedViewedOnLeaving() {
        server = JobSupport.startBackend()
        val me = JobSupport.signIn(server.url(), "tess@example.com", JobSupport.SignInStore.PREFS, "Tess")
        // Another user shares two designs with her: the server files a notification for each.
        val owner = JobSupport.register(server, "olly@example.com", firstName = "Olly")
        for (name in listOf("Menu card", "Poster")) {
            // The response carries encoded_id, which the permissions path below needs.
            val design = JSONObject(JobSupport.call(server, owner, "POST", "brand/companies/1/designs", JSONObject().put("name", name).toString()))
            JobSupport.call(server, owner, "POST", "brand/companies/1/designs/${design.getString("encoded_id")}/permissions", """{"email":"tess@example.com"}""")
        }
        // Checked as a raw substring of the response body, so the JSON must keep exactly this key
        // and spacing.
        assertTrue(JobSupport.call(server, me, "GET", "inkive/checknotifications").contains("\"notifications\":2"))

        val controller = Robolectric.buildActivity(NotificationsActivity::class.java).setup()
        val activity = controller.get()
        val list = activity.recyclerView
        // Measures and lays out the list on every call, so each poll sees the views for the
        // adapter's current data.
        fun rows(): List<View> { list.measure(1080, 1920); list.layout(0, 0, 1080, 1920); return (0 until list.childCount).map { list.getChildAt(it) } }
        val none = activity.getString(R.string.you_have_no_notifications_yet)
        // The empty-state text shows because neither share is a kind the screen lists.
        assertTrue(JobSupport.waitFor { rows().any { it.findViewById<TextView>(R.id.tvEmpty)?.text?.toString() == none } })
        // Rows without a tvNotification view give null and pass; only a present but empty text
        // fails.
        assertTrue(rows().none { it.findViewById<TextView>(R.id.tvNotification)?.text?.isEmpty() == true })

        activity.finish()
        // Polled, because marking the notifications viewed reaches the server after the activity
        // finishes.
        assertTrue(JobSupport.waitFor { JobSupport.call(server, me, "GET", "inkive/checknotifications").contains("\"notifications\":0") })
    }
}
