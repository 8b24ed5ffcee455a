package com.dorderio.app.jobs

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.dorderio.app.activity.TemplateAutomationActivity
import com.dorderio.app.activity.main.MainActivity
import com.dorderio.app.fragments.create.TemplatePlaceholderFiller
import com.dorderio.app.model.Cache
import com.dorderio.app.network.ws.PendingDesignWsPinger
import com.dorderio.certificates.R
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.server.T2RecordingFront

/** Job 13: auto-generate designs from a template (TemplateAutomationActivity, as Templates starts it) or a campaign (as the home screen's redirect starts it). */
@RunWith(RobolectricTestRunner::class)
class AutomationJobTest {
    @After fun tearDown() {
        PendingDesignWsPinger.stop() // the pending-design websocket (its URL is not in the first commit) is left out
        JobSupport.resetPicasso()
    }

    /** Opens the automation of the template with placeholders as Templates does; gives the text rows once shown. */
    private fun open(server: T2RecordingFront): Pair<TemplateAutomationActivity, List<View>> {
        // Values typed in an earlier test would be filled in again from the app's values cache
        app.util.Prefs.getPreferences(null).edit().remove("prefsKeyAutomationCache").commit()
        JobSupport.signIn(JobSupport.baseUrl(server), "e-${System.nanoTime()}@example.com", JobSupport.SignInStore.LOGIN_RESPONSE)
        val template = JSONArray(JobSupport.call(JobSupport.baseUrl(server), null, "GET", "brand/companies/1/templates"))
            .let { list -> (0 until list.length()).map { list.getJSONObject(it) }.first { it.optBoolean("has_placeholders") } }
        val intent = Intent(RuntimeEnvironment.getApplication(), TemplateAutomationActivity::class.java)
            .putExtra("TEMPLATE_ID", template.getLong("id")).putExtra("CAMPAIGN_ID", template.getLong("campaign"))
        val activity = Robolectric.buildActivity(TemplateAutomationActivity::class.java, intent).setup().get()
        JobSupport.waitFor { activity.findViewById<View>(R.id.llButtons).visibility == View.VISIBLE }
        val vp = activity.findViewById<View>(R.id.vp)
        vp.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        vp.layout(0, 0, 480, 800)
        val rv = JobSupport.firstRecycler(vp)!!
        return activity to (0 until rv.childCount).map { rv.getChildAt(it) }.filter { rv.getChildViewHolder(it) is TemplatePlaceholderFiller.TextPlaceholderViewHolder }
    }

    @Test
    fun filledPlaceholdersOfATemplateAreSentAsAnAutomationRequest() {
        val server = JobSupport.startRecordingBackend()
        val (activity, rows) = open(server)
        assertEquals(listOf("Headline", "Your tagline"), rows.map { it.findViewById<TextView>(R.id.tvLabel).text.toString() })
        rows[0].findViewById<EditText>(R.id.etValue).setText("Summer sale")
        rows[1].findViewById<EditText>(R.id.etValue).setText("All at half price")
        activity.findViewById<View>(R.id.progressFab).performClick()

        assertTrue(JobSupport.waitFor { server.backend.automations().isNotEmpty() })
        val params = JSONObject(server.backend.automations().single()).getJSONObject("params")
        assertEquals("{\"headline\":\"Summer sale\",\"tagline\":\"All at half price\"}", params.getJSONObject("placeholders").getJSONObject("Text").toString())
        assertTrue(JobSupport.waitFor { activity.isFinishing })
        server.stop()
    }

    @Test
    fun theHomeScreensAutomationRedirectOpensTheAutomationOfTheCampaign() {
        val server = JobSupport.startRecordingBackend()
        val base = JobSupport.baseUrl(server)
        JobSupport.signIn(base, "e-${System.nanoTime()}@example.com", JobSupport.SignInStore.LOGIN_RESPONSE)
        val home = Robolectric.buildActivity(MainActivity::class.java).setup()
        assertTrue(JobSupport.waitFor { Cache.getFormats().isNotEmpty() }) // the Create tab's formats

        // The upgrade screen's automation button opens the home screen with argRedirect "automation"
        home.newIntent(Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java).putExtra("argRedirect", "automation"))
        val started = JobSupport.nextStarted(home.get())!!
        val campaign = JSONArray(JobSupport.call(base, null, "GET", "brand/companies/1/campaigns"))
            .let { list -> (0 until list.length()).map { list.getJSONObject(it) }.first { it.optBoolean("is_auto_create_enabled") } }
        assertEquals(campaign.getLong("id"), started.getLongExtra("CAMPAIGN_ID", -1))
        val automation = Robolectric.buildActivity(TemplateAutomationActivity::class.java, started).setup().get()
        assertTrue(JobSupport.waitFor { automation.findViewById<View>(R.id.llButtons).visibility == View.VISIBLE })
        assertFalse(automation.isFinishing)
        server.stop()
    }

    @Test
    fun anEmptyPlaceholderIsWarnedAboutAndSentEmptyOnceIgnored() {
        val server = JobSupport.startRecordingBackend()
        val (activity, rows) = open(server)
        rows[0].findViewById<EditText>(R.id.etValue).setText("Summer sale")
        activity.findViewById<View>(R.id.progressFab).performClick()
        JobSupport.waitFor(1000) { false }
        assertTrue(server.backend.automations().isEmpty())

        val warning = activity.supportFragmentManager.findFragmentByTag("DIALOG_TemplatePlaceholdersWarning")!!
        warning.requireView().findViewById<View>(R.id.bIgnore).performClick()
        assertTrue(JobSupport.waitFor { server.backend.automations().isNotEmpty() })
        val params = JSONObject(server.backend.automations().single()).getJSONObject("params")
        assertEquals("", params.getJSONObject("placeholders").getJSONObject("Text").getString("tagline"))
        server.stop()
    }
}
