/*
 * Tests the community screens against a fresh-config backend created per test instance; after each
 * test the server is stopped and Picasso reset. publicDesignOfBob registers a second user through
 * the backend, creates a design and marks it public, giving both tests something to find. One test
 * opens the COMMUNITY screen and waits for that design in ExploreProjects, wherever that fragment
 * sits. The other opens the second user's profile, checks the name and design, follows them, and
 * confirms the follow through the backend's following feed.
 */
package com.dorderio.app.jobs

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.dorderio.app.Screen
import com.dorderio.app.activity.main.ProfileActivity
import com.dorderio.app.fragments.ExploreProjects
import com.dorderio.app.fragments.FriendProjects
import com.dorderio.app.model.Project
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import stubs.server.BackendServer

/** The community's explore list, and someone's profile with following them. */
@RunWith(RobolectricTestRunner::class)
class CommunityJobTest {
    private val server: BackendServer = JobSupport.startBackend(freshConfig = true)

    @After fun stop() { server.stop(); JobSupport.resetPicasso() }

    /** Another user with one public design. */
    private fun publicDesignOfBob(): JSONObject {
        // register returns the user's JSON; the profile test later reads user_id and nickname from
        // it.
        val bob = JobSupport.register(server, "bob-${System.nanoTime()}@example.com")
        // The design is created under brand/companies/1 with a 1080 by 1080 px custom format. Its
        // encoded_id keys the update that follows.
        val design = JSONObject(JobSupport.call(server, bob, "POST", "brand/companies/1/designs", JSONObject().put("name", "Bob's flyer")
            .put("custom_format", JSONObject().put("width", 1080).put("height", 1080).put("unit", "px")).toString()))
        // The PUT sets is_public to true, so the design counts as public in both tests.
        JobSupport.call(server, bob, "PUT", "brand/designs/" + design.getString("encoded_id"), JSONObject().put("is_public", true).toString())
        return bob
    }

    @Test
    fun exploreListsPublicDesigns() {
        publicDesignOfBob()
        JobSupport.signIn(server.url(), "ann-${System.nanoTime()}@example.com", JobSupport.SignInStore.LOGIN_RESPONSE)
        val intent = Intent(RuntimeEnvironment.getApplication(), ContainerActivity::class.java).putExtra("extra_screen", Screen.COMMUNITY.ordinal)
        val activity = Robolectric.buildActivity(ContainerActivity::class.java, intent).setup().get()

        var explore: ExploreProjects? = null
        assertTrue(JobSupport.waitFor {
            // ExploreProjects may be a child of another fragment, so each top-level fragment and
            // its direct children are searched, one level deep.
            explore = activity.supportFragmentManager.fragments.flatMap { listOf(it) + it.childFragmentManager.fragments }
                .firstOrNull { it is ExploreProjects } as ExploreProjects?
            explore?.items?.any { (it as? Project)?.title == "Bob's flyer" } == true
        })
    }

    @Test
    fun profileShowsTheUserAndFollowingThemReachesTheBackend() {
        val bob = publicDesignOfBob()
        val ann = JobSupport.signIn(server.url(), "ann-${System.nanoTime()}@example.com", JobSupport.SignInStore.LOGIN_RESPONSE)
        val intent = Intent(RuntimeEnvironment.getApplication(), ProfileActivity::class.java).putExtra("argUserId", bob.getString("user_id"))
        val activity = Robolectric.buildActivity(ProfileActivity::class.java, intent).setup().get()

        // The profile loads with Bob's name and public design
        val friend = activity.supportFragmentManager.fragments.filterIsInstance<FriendProjects>().single()
        // FriendProjects loads asynchronously, so its items are waited for before the name is
        // compared.
        assertTrue(JobSupport.waitFor { friend.items.any { (it as? Project)?.title == "Bob's flyer" } })
        assertEquals(bob.getString("nickname"), activity.findViewById<TextView>(R.id.tvProfileName).text.toString())

        val follow = activity.findViewById<TextView>(R.id.bProfileAction)
        // Before the click the button must read follow; after the finished toast it must read
        // unfollow.
        assertEquals(activity.getString(R.string.follow), follow.text.toString())
        follow.performClick()

        assertTrue(JobSupport.waitFor { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.finished) })
        assertEquals(activity.getString(R.string.unfollow), follow.text.toString())
        // Page 0 of the following feed must list the followed user's design by name as its first
        // scrapbook entry. This proves the follow reached the backend.
        val following = JSONObject(JobSupport.call(server, ann, "POST", "following/loadmore", JSONObject().put("nextpage", 0).toString()))
        assertEquals("Bob's flyer", following.getJSONObject("content").getJSONObject("notify_objects").getJSONArray("scrapbook_ids").getJSONObject(0).getString("name"))
    }
}
