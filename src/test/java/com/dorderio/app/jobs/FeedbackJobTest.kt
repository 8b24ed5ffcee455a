package com.dorderio.app.jobs

import android.view.View
import android.widget.EditText
import app.util.Prefs
import app.callbacks.HelpCenterFragment
import com.dorderio.app.DrawerItem
import com.dorderio.app.activity.main.MainActivity
import com.dorderio.app.utilities.FileUpload
import com.dorderio.app.utilities.uploadFileToS3Defaults
import com.google.android.material.navigation.NavigationView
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
import org.rm3l.maoni.ui.MaoniActivity
import stubs.server.BackendServer
import java.io.File
import java.net.URL

/** The drawer's "report an issue" opens the feedback form, and sending it opens a support ticket on the backend; "request a feature" and the help centre. */
@RunWith(RobolectricTestRunner::class)
class FeedbackJobTest {
    private lateinit var server: BackendServer
    @After fun tearDown() { server.stop(); JobSupport.resetPicasso() }

    /** BackendServer.tickets(), looked up at run time: the shared test-classes hold an older stand-in that the compiler sees first. */
    @Suppress("UNCHECKED_CAST")
    private fun tickets() = server.javaClass.getMethod("tickets").invoke(server) as List<String>

    @Test
    fun reportingAnIssueOpensATicketWithTheComment() {
        server = JobSupport.startBackend()
        JobSupport.signIn(server.url(), "t4user@example.com", JobSupport.SignInStore.PREFS, "Tess")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // What DrawerActivity.selectItem does with the drawer entry (the drawer has no menu resource)
        main.shouldInterceptItem(DrawerItem.REPORT_ISSUE, null)
        val form = Robolectric.buildActivity(MaoniActivity::class.java, JobSupport.nextStarted(main)).setup().get()
        assertEquals("t4user@example.com", form.findViewById<EditText>(com.dorderio.certificates.R.id.etEmail).text.toString())

        form.findViewById<EditText>(org.rm3l.maoni.R.id.maoni_content).setText("The export button does nothing at all")
        form.findViewById<View>(org.rm3l.maoni.R.id.maoni_fab).performClick()
        assertTrue(JobSupport.waitFor { tickets().any { JSONObject(it).getJSONArray("notes").length() > 0 } })
        val ticket = JSONObject(tickets().single())
        assertEquals("The export button does nothing at all", ticket.getString("comment"))
        assertTrue(ticket.toString(), ticket.getJSONArray("notes").getJSONObject(0).getString("note").contains("reason: drawer"))
    }

    @Test
    fun requestAFeatureOpensItsOwnFormAndTheHelpCentreLoadsTheWebsitesHelpPages() {
        server = JobSupport.startBackend()
        JobSupport.signIn(server.url(), "t4user@example.com", JobSupport.SignInStore.PREFS, "Tess")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.shouldInterceptItem(DrawerItem.REQUEST_FEATURE, null)
        val form = Robolectric.buildActivity(MaoniActivity::class.java, JobSupport.nextStarted(main)).setup().get()
        assertEquals("Request a feature", form.supportActionBar?.title.toString())

        // The drawer's help centre: the help pages of the website host, which the environment override points here
        main.onNavigationItemSelected(main.findViewById<NavigationView>(com.dorderio.certificates.R.id.navigationView).menu.findItem(DrawerItem.HELP_CENTER.menuItemId))
        assertTrue(JobSupport.waitFor { main.supportFragmentManager.findFragmentById(com.dorderio.certificates.R.id.container) is HelpCenterFragment })
        val help = main.supportFragmentManager.findFragmentById(com.dorderio.certificates.R.id.container) as HelpCenterFragment
        assertEquals(server.overrideUrl() + "hc/", shadowOf(help.webView).lastLoadedUrl)
    }

    /** A feedback attachment sent while no storage key is saved: the key comes with the config fetched first, and the file lands at the URL the ticket got. */
    @Test
    fun anAttachmentSentBeforeTheStorageKeyIsSavedLandsAtItsUrl() {
        server = JobSupport.startBackend()
        JobSupport.signIn(server.url(), "t4user@example.com", JobSupport.SignInStore.PREFS, "Tess")
        Prefs.getPreferences(null).edit().remove("s3_key").commit()
        val app = RuntimeEnvironment.getApplication()
        val log = File(app.cacheDir, "editor-log.txt").apply { writeText("editor log") }
        var uploadedTo: String? = null
        val url = app.uploadFileToS3Defaults(log, "crash-screenshots") { upload, at, _, _ -> if (upload == FileUpload.COMPLETED) uploadedTo = at }
        assertTrue(JobSupport.waitFor(20_000) { uploadedTo != null })
        assertEquals(url, uploadedTo)
        assertEquals("editor log", URL(url).readText())
    }
}
