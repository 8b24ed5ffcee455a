/*
 * Starts the home screen against a backend that records requests and checks that the Create tab
 * builds its tabs from the fetched campaigns and formats. Templates fragments sit two levels deep,
 * inside Formats pages inside Create. The helpers therefore search both child fragment managers to
 * find the fragment for a given format. A query submitted to Create makes each format reload its
 * templates from the backend.
 */
package com.dorderio.app.jobs

import app.model.DesignTemplate
import com.dorderio.app.activity.main.MainActivity
import com.dorderio.app.fragments.Templates
import com.dorderio.app.fragments.create.Create
import com.dorderio.app.fragments.create.Formats
import com.dorderio.certificates.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Browsing templates on the home screen's Create tab: the backend's campaigns and formats, a format's templates, a search. */
@RunWith(RobolectricTestRunner::class)
class TemplatesTabTest {
    /**
     * JUnit creates a new instance for each test, so every test gets its own server, which
     * tearDown stops.
     */
    private val server = JobSupport.startRecordingBackend()

    @After fun tearDown() {
        server.stop()
        JobSupport.resetPicasso()
    }

    @Test
    fun createTabListsTheCampaignsFormatsAndTemplatesOfTheBackend() {
        val base = JobSupport.baseUrl(server)
        JobSupport.signIn(base, "t2-${System.nanoTime()}@example.com", JobSupport.SignInStore.LOGIN_RESPONSE)
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val create = home.supportFragmentManager.findFragmentById(R.id.container) as Create

        // The fetched formats, grouped under their campaigns, become the tabs
        assertTrue(JobSupport.waitFor { create.tabDescriptions.containsAll(listOf("Print", "Social media")) })
        // The recorded requests serve as the failure message, so a miss shows what was actually
        // requested.
        assertTrue(server.requests.toString(), server.requests.contains("GET /brand/companies/dorderio/versions.json"))
        // The first category is shown, not a header tab ahead of it
        assertEquals(create.headerCount, create.currentPage)
        create.selectPage(create.tabDescriptions.indexOf("Social media"))
        fun templatesOf(format: String) = create.childFragmentManager.fragments.filterIsInstance<Formats>()
            .flatMap { it.childFragmentManager.fragments }.filterIsInstance<Templates>().firstOrNull { it.format?.name == format }
        // Returns null until the format's Templates fragment exists, and the waits below treat
        // that as not matching.
        fun names(format: String) = templatesOf(format)?.items?.map { (it as DesignTemplate).name }
        assertTrue(JobSupport.waitFor { names("Instagram story") == listOf("Story") })
        assertEquals(listOf("Instagram story", "Instagram post", "All"), (create.pageFragments[create.currentPage] as Formats).tabDescriptions)

        // A search asks the backend for the matching templates of each format
        create.onQueryTextSubmit("sale")
        // An empty list, rather than null, for the story format means its fragment still exists
        // and its old items were cleared by the search.
        assertTrue(JobSupport.waitFor { names("Instagram post") == listOf("Sale announcement") && names("Instagram story") == emptyList<String>() })
        // The home screen opened nothing by itself
        assertNull(shadowOf(home).nextStartedActivity)
    }
}
