/*
 * Drives the create-a-design flow end to end under Robolectric. Each test signs a user in against
 * a backend that records every request and opens FormatSelectionActivity from the intent
 * RedirectTarget.CREATE_SOCIAL queues. The first test types a custom size into the sheet opened by
 * the first row, then checks that a design of that size is posted and the editor starts. The
 * second test saves a custom size beforehand and follows it into the grid templates picker. Both
 * tests read server.requests to prove which backend calls were made.
 */
package com.dorderio.app.jobs

import android.view.View
import android.widget.EditText
import app.model.DesignFormat
import app.model.GridArrangement
import app.util.Prefs
import com.dorderio.app.activity.PickTemplateActivity
import com.dorderio.app.activity.main.DesignEditorActivity
import com.dorderio.app.activity.main.FormatSelectionActivity
import com.dorderio.app.fragments.GridTemplates
import com.dorderio.app.utilities.RedirectTarget
import com.dorderio.app.utilities.applyCreationConfig
import com.dorderio.app.utilities.setCustomFormats
import com.dorderio.certificates.R
import org.json.JSONArray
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
import java.net.URL

/** Create a design from a format picked in FormatSelectionActivity (as RedirectTarget.CREATE_SOCIAL opens it), or from a custom size's grid templates. */
@RunWith(RobolectricTestRunner::class)
class CreateFromFormatTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own backend started here,
     * and tearDown stops it.
     */
    private val server = JobSupport.startRecordingBackend()

    @After fun tearDown() {
        server.stop()
        JobSupport.resetPicasso()
    }

    @Test
    fun customSizeCreatesADesignAndOpensTheEditor() {
        val base = JobSupport.baseUrl(server)
        // The nanoTime suffix gives each run a fresh e-mail address, so sign-in never meets a user
        // left by an earlier test; the returned login is kept for the authenticated call at the
        // end.
        val me = JobSupport.signIn(base, "format-${System.nanoTime()}@example.com", JobSupport.SignInStore.LOGIN_RESPONSE)
        // What the config's ping.external_ping and fetchStandardSizes give the app (both live on fixed hosts the stand-in cannot serve)
        Prefs.getPreferences(null).edit().putString("prefsKeyExternalPingUrl", base + "status").commit()
        // The creation config is read from the recording backend and applied before
        // FormatSelectionActivity is built, so the activity starts with it already in place.
        applyCreationConfig(JSONObject(URL(base + "config/creation_config.json").readText()))

        val app = RuntimeEnvironment.getApplication()
        RedirectTarget.CREATE_SOCIAL.go(app)
        // CREATE_SOCIAL.go only records the started intent on the application; the activity is
        // built from that captured intent, so it gets whatever extras the redirect set.
        val activity = Robolectric.buildActivity(FormatSelectionActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val list = JobSupport.firstRecycler(activity.window.decorView)!!
        // An unsized RecyclerView lays out no children; measuring and laying it out at 1080x1920
        // creates the rows, so getChildAt(0) returns a row.
        list.measure(1080, 1920); list.layout(0, 0, 1080, 1920)
        list.getChildAt(0).performClick() // the "custom format" row
        // A condition that is never true makes waitFor run its full 1000 ms, giving the sheet the
        // click opens time to attach before it is looked up.
        JobSupport.waitFor(1000) { false }

        // The sheet is taken as the last fragment in the manager, which holds while the row click
        // is the only thing that adds one.
        val sheet = activity.supportFragmentManager.fragments.last().requireView()
        sheet.findViewById<EditText>(R.id.etWidth).setText("1080")
        sheet.findViewById<EditText>(R.id.etHeight).setText("1350")
        sheet.findViewById<View>(R.id.bCreate).performClick()

        val editor = JobSupport.nextStarted(activity)
        assertEquals(DesignEditorActivity::class.java.name, editor?.component?.className)
        // server.requests is the failure message, so a failing run prints every recorded request.
        assertTrue(server.requests.toString(), server.requests.contains("POST /brand/companies/1/designs"))
        assertTrue(activity.isFinishing)
        // The design has the size typed in
        val page = JSONArray(JobSupport.call(base, me, "GET", "brand/companies/1/designs")).getJSONObject(0).getJSONArray("pages").getJSONObject(0)
        // Width, height and unit are compared as one list, so all three must match together;
        // getDouble turns the stored sizes into 1080.0 and 1350.0.
        assertEquals(listOf(1080.0, 1350.0, "px"), listOf(page.getDouble("width"), page.getDouble("height"), page.getString("unit")))
    }

    @Test
    fun savedCustomSizeListsPhotoGridTemplates() {
        val base = JobSupport.baseUrl(server)
        JobSupport.signIn(base, "grid-${System.nanoTime()}@example.com", JobSupport.SignInStore.LOGIN_RESPONSE)
        Prefs.getPreferences(null).edit().putString("prefsKeyExternalPingUrl", base + "status").commit()
        // A size the user added before, as FormatCreatorView stores it
        setCustomFormats(listOf(DesignFormat(unit = "px", width = 1200f, height = 628f, custom = true).apply { setStringId("a-custom-size"); setName("Banner") }))

        val app = RuntimeEnvironment.getApplication()
        RedirectTarget.CREATE_SOCIAL.go(app)
        val activity = Robolectric.buildActivity(FormatSelectionActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        // The list fills asynchronously, so waitFor polls until it holds both the saved Banner
        // format and at least one section row, that is, an item that is not a DesignFormat.
        assertTrue(JobSupport.waitFor { activity.items.any { it.name == "Banner" } && activity.items.any { it !is DesignFormat } })
        // Each section's row comes right above its formats
        activity.items.forEachIndexed { i, row -> if (row !is DesignFormat) assertTrue(activity.items.toString(), row.formats.any { it === activity.items.getOrNull(i + 1) }) }
        val list = JobSupport.firstRecycler(activity.window.decorView)!!
        list.measure(1080, 1920); list.layout(0, 0, 1080, 1920)
        // findViewHolderForAdapterPosition returns null for rows that are not laid out; the list
        // was laid out just above, so the Banner row has a holder.
        list.findViewHolderForAdapterPosition(activity.items.indexOfFirst { it.name == "Banner" })!!.itemView.performClick()

        // Its templates are photo grids: the empty list, pulled to refresh, gets the backend's grids for 1 to 3 photos
        val picker = Robolectric.buildActivity(PickTemplateActivity::class.java, JobSupport.nextStarted(activity)).setup().get()
        // single() fails unless the picker holds exactly one fragment, and the cast requires that
        // fragment to be GridTemplates.
        val grids = picker.supportFragmentManager.fragments.single() as GridTemplates
        grids.onRefresh()
        assertTrue(server.requests.toString(), JobSupport.waitFor { grids.items.size == 5 })
        assertTrue(server.requests.contains("POST /grid/fetch"))
        // Each item's json array length is its photo count, so the five grids are one of 1 photo,
        // two of 2 and two of 3.
        assertEquals(listOf(1, 2, 2, 3, 3), grids.items.map { (it as GridArrangement).json.length() })
    }
}
