/*
 * Robolectric tests of template automation against a recording backend, each checking what the
 * backend recorded. Each test signs a user in, optionally enters a workspace and stores a
 * brand-kit tagline, then opens the home screen's Create tab on "Social media" (socialMediaTab).
 * From there, either the campaign's auto-create button or a template row's picker starts an
 * intent, which automation() opens once its placeholders show. Tests type into the text rows, tap
 * progressFab and read server.backend.automations(). tearDown clears static state (websocket
 * pinger, Picasso, cached preferences) that would otherwise carry into the next test.
 */
package com.dorderio.app.jobs

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.model.DesignTemplate
import app.picker.TemplateAutomationIntroFragment
import app.picker.TemplateAutomationPickerFragment
import com.dorderio.app.activity.TemplateAutomationActivity
import com.dorderio.app.activity.UpgradeActivity
import com.dorderio.app.activity.main.MainActivity
import com.dorderio.app.fragments.Templates
import com.dorderio.app.fragments.create.CounterTextWatcher
import com.dorderio.app.fragments.create.Create
import com.dorderio.app.fragments.create.Formats
import com.dorderio.app.fragments.create.TemplatePlaceholderFiller
import com.dorderio.app.fragments.library.BrandKitAssetType
import com.dorderio.app.model.BrandKitContent
import com.dorderio.app.network.ws.PendingDesignWsPinger
import com.dorderio.certificates.R
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.server.T2RecordingFront

/** Auto-generate designs from a campaign (the Create tab's "Auto create" button) or from a template (its row in the template list). */
@RunWith(RobolectricTestRunner::class)
class AutomationJobTest {
    /**
     * Runs after every test, including failed ones, so the next test starts without this one's
     * pinger, image loader or preferences.
     */
    @After fun tearDown() {
        PendingDesignWsPinger.stop() // the pending-design websocket is left out
        JobSupport.resetPicasso()
        app.util.PreferencesManager.preferencesByName.clear() // the next test's user has the same id: not this one's workspace and values
    }

    /**
     * The home screen's Create tab on the campaign whose templates can be auto-created, for a free or a workspace user;
     * a [tagline] is kept in the workspace brand kit's fields first, as text under its key with no library resource.
     */
    private fun socialMediaTab(server: T2RecordingFront, workspace: Boolean, tagline: String? = null): Pair<MainActivity, Create> {
        val base = JobSupport.baseUrl(server)
        // System.nanoTime() makes each signed-in address new, so no two calls reuse an account.
        val me = JobSupport.signIn(base, "e-${System.nanoTime()}@example.com", JobSupport.SignInStore.LOGIN_INFO)
        // A workspace user's automation button opens the automation; without it the free user is
        // sent to upgrade (see the second test).
        if (workspace) JobSupport.enterWorkspace(base, me)
        // Posted before MainActivity is built, so the brand kit's fields already hold the tagline
        // when the automation screen loads them.
        if (tagline != null) JobSupport.call(base, me, "POST", BrandKitAssetType.CONTENT.endpoint(true),
            BrandKitContent().apply { contentType = "tagline"; content = tagline }.toJson().toString())
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val create = home.supportFragmentManager.findFragmentById(R.id.container) as Create
        // Tabs arrive asynchronously; the click only happens once "Social media" is listed,
        // otherwise indexOf would be -1 and getTabAt would return null.
        assertTrue(JobSupport.waitFor { create.tabDescriptions.contains("Social media") })
        create.tabLayout!!.getTabAt(create.tabDescriptions.indexOf("Social media"))!!.view.performClick()
        return home to create
    }

    /** The automation screen [started] opens, once its placeholders are shown; with its text rows. */
    private fun automation(started: Intent): Pair<TemplateAutomationActivity, List<View>> {
        val activity = Robolectric.buildActivity(TemplateAutomationActivity::class.java, started).setup().get()
        // llButtons becoming visible marks the placeholders as loaded; reading rows earlier would
        // find none.
        assertTrue(JobSupport.waitFor { activity.findViewById<View>(R.id.llButtons).visibility == View.VISIBLE })
        val vp = activity.findViewById<View>(R.id.vp)
        // The pager is measured and laid out by hand at 480x800 so its RecyclerView creates child
        // rows that can be read.
        vp.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        vp.layout(0, 0, 480, 800)
        val rv = JobSupport.firstRecycler(vp)!!
        // Only text placeholder rows are kept, in on-screen child order; index 0 is the headline
        // and 1 the tagline in these tests.
        return activity to (0 until rv.childCount).map { rv.getChildAt(it) }.filter { rv.getChildViewHolder(it) is TemplatePlaceholderFiller.TextPlaceholderViewHolder }
    }

    /**
     * setText fires the EditText's text watchers, so the app reacts as it would to typing.
     */
    private fun text(row: View, value: String) = row.findViewById<EditText>(R.id.etValue).setText(value)

    @Test
    fun theCreateTabsAutoCreateButtonSendsTwoPlaceholderSetsOfTheCampaign() {
        val server = JobSupport.startRecordingBackend(freshConfig = true)
        val (home, create) = socialMediaTab(server, workspace = true)
        val button = create.requireView().findViewById<TextView>(R.id.bAutomationAction)
        assertTrue(JobSupport.waitFor { button.visibility == View.VISIBLE })
        assertEquals("Auto create Social media", button.text.toString())
        // Read without a user; single() fails the test unless exactly one campaign has
        // is_auto_create_enabled, and its id is the expected CAMPAIGN_ID.
        val campaign = JSONArray(JobSupport.call(JobSupport.baseUrl(server), null, "GET", "brand/companies/1/campaigns"))
            .let { list -> (0 until list.length()).map { list.getJSONObject(it) }.single { it.optBoolean("is_auto_create_enabled") } }.getLong("id")

        // First set: both fields filled
        button.performClick()
        val started = JobSupport.nextStarted(home)!!
        // -1 is the default when the extra is missing, so a missing id fails here.
        assertEquals(campaign, started.getLongExtra("CAMPAIGN_ID", -1))
        val (first, rows) = automation(started)
        assertEquals(listOf("Headline", "Your tagline"), rows.map { it.findViewById<TextView>(R.id.tvLabel).text.toString() })
        // The stand-in sets no length limit: the headline gets a watcher of 11 characters, with the colors its bind gives;
        // typed past it, then back within it, the headline is marked valid again
        val filler = first.supportFragmentManager.fragments.filterIsInstance<TemplatePlaceholderFiller>().single { it.view?.findViewById<View>(R.id.rv) === rows[0].parent }
        val holder = filler.recyclerView.getChildViewHolder(rows[0]) as TemplatePlaceholderFiller.TextPlaceholderViewHolder
        val color = { id: Int -> ContextCompat.getColor(first, id) }
        // With a limit of 11, "Summer sale now" (15 characters) turns the stroke to the error
        // color, and "Summer sale" (exactly 11) turns it back to accent.
        holder.editText.addTextChangedListener(CounterTextWatcher(holder, 11, color(R.color.error), filler, color(R.color.orange), color(R.color.accent), holder.recyclerPosition))
        text(rows[0], "Summer sale now")
        assertEquals(color(R.color.error), holder.inputLayout.boxStrokeColor)
        text(rows[0], "Summer sale")
        assertEquals(color(R.color.accent), holder.inputLayout.boxStrokeColor)
        text(rows[1], "All at half price")
        first.findViewById<View>(R.id.progressFab).performClick()
        // The send, the finish and the toast are awaited in this order; the toast is checked only
        // after the activity closes.
        assertTrue(JobSupport.waitFor { server.backend.automations().size == 1 })
        assertTrue(JobSupport.waitFor { first.isFinishing })
        assertEquals(first.getString(R.string.creating_new_content), ShadowToast.getTextOfLatestToast())

        // Second set: the tagline emptied is warned about, then sent empty once ignored
        button.performClick()
        val (second, again) = automation(JobSupport.nextStarted(home)!!)
        text(again[0], "Winter sale")
        text(again[1], "")
        second.findViewById<View>(R.id.progressFab).performClick()
        // Declared as a function so each poll looks the warning dialog up again by its tag.
        fun warning() = second.supportFragmentManager.findFragmentByTag("DIALOG_TemplatePlaceholdersWarning")?.view
        assertTrue(JobSupport.waitFor { warning() != null })
        // Still one: the warning holds the second set back until it is ignored.
        assertEquals(1, server.backend.automations().size)
        warning()!!.findViewById<View>(R.id.bIgnore).performClick()
        assertTrue(JobSupport.waitFor { server.backend.automations().size == 2 })
        assertTrue(JobSupport.waitFor { second.isFinishing })

        val sent = server.backend.automations().map { JSONObject(it).getJSONObject("params") }
        assertEquals(listOf(campaign, campaign), sent.map { it.getLong("campaign") })
        // The Text placeholders are compared as exact JSON strings, so both keys and their order
        // must match.
        assertEquals(listOf("{\"headline\":\"Summer sale\",\"tagline\":\"All at half price\"}", "{\"headline\":\"Winter sale\",\"tagline\":\"\"}"),
            sent.map { it.getJSONObject("placeholders").getJSONObject("Text").toString() })
        // Two POSTs, one per set, to the collection endpoint of the company named in the first
        // params.
        assertEquals(2, server.requests.count { it == "POST /brand/companies/${sent[0].get("company_id")}/content-automations/collection" })
        server.stop()
    }

    @Test
    fun aFreeUsersTapAsksForThePlanWhoseAutomationButtonLeadsBackToTheCreateTab() {
        val server = JobSupport.startRecordingBackend(freshConfig = true)
        val (home, create) = socialMediaTab(server, workspace = false)
        val button = create.requireView().findViewById<View>(R.id.bAutomationAction)
        assertTrue(JobSupport.waitFor { button.visibility == View.VISIBLE })
        button.performClick()
        val started = JobSupport.nextStarted(home)!!
        // A free user's tap starts the upgrade screen, not the automation screen.
        assertEquals(UpgradeActivity::class.java.name, started.component?.className)

        // Opened from inside the app, the upgrade screen shows its features, automation among them
        val controller = Robolectric.buildActivity(UpgradeActivity::class.java, started)
        // Set before setup() so the upgrade screen already sees that it is not the task root when
        // it is created.
        shadowOf(controller.get()).setIsTaskRoot(false)
        val upgrade = controller.setup().get()
        val automation = upgrade.findViewById<View>(R.id.bRedirectTemplates)
        assertEquals(View.VISIBLE, automation.visibility)
        automation.performClick()
        val redirect = JobSupport.nextStarted(upgrade)!!
        // The redirect intent carries "automation" so the home screen reopens on the Create tab.
        assertEquals("automation", redirect.getStringExtra("argRedirect"))

        // It leads to the Create tab, whose button asks for the plan again: no automation opens unpaid
        val again = Robolectric.buildActivity(MainActivity::class.java, redirect).setup().get()
        assertTrue(JobSupport.waitFor { again.supportFragmentManager.findFragmentById(R.id.container) is Create })
        // The redirected home screen starts no activity within the wait.
        assertNull(JobSupport.nextStarted(again, 1000))
        // Nothing reaches the backend, so the whole upgrade round trip sends no automation.
        assertTrue(server.backend.automations().isEmpty())
        server.stop()
    }

    @Test
    fun aTemplateRowsAutomationSendsThatTemplatesPlaceholders() {
        val server = JobSupport.startRecordingBackend(freshConfig = true)
        // The tagline is stored first so the automation screen can fill it without typing.
        val (home, create) = socialMediaTab(server, workspace = true, tagline = "All at half price")
        var formats: Formats? = null
        // The assignment inside the lambda keeps the visible Formats for use after the wait.
        assertTrue(JobSupport.waitFor { formats = create.childFragmentManager.fragments.filterIsInstance<Formats>().firstOrNull { it.isUserVisible }; formats != null })
        // A swipe to the format's page (the format pages have no tab strip here); laid out, the pager shows it
        formats!!.selectPage(formats!!.tabFormats.indexOfFirst { it.name == "Instagram post" })
        var templates: Templates? = null
        assertTrue(JobSupport.waitFor { templates = formats!!.childFragmentManager.fragments.filterIsInstance<Templates>().firstOrNull { it.format?.name == "Instagram post" }; templates != null })
        val list = templates!!
        // Laying out Formats at 1080x1920 lets its pager show the selected page so that page's
        // Templates becomes user-visible.
        formats!!.requireView().run { measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY)); layout(0, 0, 1080, 1920) }
        assertTrue(JobSupport.waitFor { list.isUserVisible && list.items.any { (it as? DesignTemplate)?.name == "Simple post" } })
        // This index into items is used as the adapter position of the row to tap.
        val row = list.items.indexOfFirst { (it as? DesignTemplate)?.name == "Simple post" }
        // A tap on the row offers automation: the first time its intro, closed here, then the automation itself
        fun pickAutomation() {
            // Raw ints as measure specs carry UNSPECIFIED mode with those sizes; re-laying out
            // before each tap makes the view holder at row exist.
            list.recyclerView.apply { measure(1080, 1920); layout(0, 0, 1080, 1920) }
            list.recyclerView.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
            var picker: TemplateAutomationPickerFragment? = null
            assertTrue(JobSupport.waitFor { picker = home.supportFragmentManager.fragments.filterIsInstance<TemplateAutomationPickerFragment>().firstOrNull(); picker?.view != null })
            picker!!.recyclerView.apply { measure(1080, 1920); layout(0, 0, 1080, 1920) }
            // The picker's first entry is the automation option.
            picker!!.recyclerView.getChildAt(0).performClick()
        }
        // The first pick shows the intro instead of the automation; it is dismissed and the pick
        // repeated.
        pickAutomation()
        var intro: TemplateAutomationIntroFragment? = null
        assertTrue(JobSupport.waitFor { intro = home.supportFragmentManager.fragments.filterIsInstance<TemplateAutomationIntroFragment>().firstOrNull(); intro?.view != null })
        intro!!.requireView().findViewById<View>(R.id.ivDismiss).performClick()
        pickAutomation()

        val started = JobSupport.nextStarted(home)!!
        assertEquals(TemplateAutomationActivity::class.java.name, started.component?.className)
        // The campaign sent is the one of the template list's format.
        assertEquals(list.format!!.campaign, started.getLongExtra("CAMPAIGN_ID", -1))
        val (activity, rows) = automation(started)
        assertEquals(listOf("Headline", "Your tagline"), rows.map { it.findViewById<TextView>(R.id.tvLabel).text.toString() })
        // The tagline is filled in from the brand kit's fields
        text(rows[0], "Summer sale")
        activity.findViewById<View>(R.id.progressFab).performClick()
        assertTrue(JobSupport.waitFor { server.backend.automations().isNotEmpty() })
        val params = JSONObject(server.backend.automations().single()).getJSONObject("params")
        // "template" in the params is the id of the tapped row's template.
        assertEquals((list.items[row] as DesignTemplate).id, params.getLong("template"))
        assertEquals("{\"headline\":\"Summer sale\",\"tagline\":\"All at half price\"}", params.getJSONObject("placeholders").getJSONObject("Text").toString())
        assertTrue(JobSupport.waitFor { activity.isFinishing })
        server.stop()
    }
}
