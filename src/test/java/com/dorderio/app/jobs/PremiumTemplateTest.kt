/*
 * Drives the premium-template flow against a recording backend: it signs in, loads the app config
 * from that backend, fetches a format and opens the template picker with it. It then clicks the
 * premium entry and follows the started viewer intent into a real ViewerActivity. The server is
 * made per test instance and stopped in tearDown, and Picasso is reset so image loading does not
 * carry over. Assertions check both the UI side (started intents, toast text) and the backend side
 * (the recorded request lines and the design list read back afterwards).
 */
package com.dorderio.app.jobs

import android.content.Intent
import android.view.View
import app.model.Document
import com.dorderio.app.activity.PickTemplateActivity
import com.dorderio.app.activity.main.ViewerActivity
import com.dorderio.app.fragments.Templates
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
import org.robolectric.shadows.ShadowToast
import java.net.URL

/** A premium template in a format's template list, picked and then edited by a user who has not paid. */
@RunWith(RobolectricTestRunner::class)
class PremiumTemplateTest {
    /**
     * One recording backend per test instance; its requests list holds one string per request
     * beginning with method and path, which the assertions match with startsWith.
     */
    private val server = JobSupport.startRecordingBackend()

    @After fun tearDown() {
        server.stop()
        JobSupport.resetPicasso()
    }

    @Test
    fun unpaidUserGetsThePremiumTemplatesPreviewAndItsEditEndsAtTheCreditCheckNotADesign() {
        val base = JobSupport.baseUrl(server)
        // The nanoTime suffix gives each run a distinct account name.
        val me = JobSupport.signIn(base, "premium-${System.nanoTime()}@example.com", JobSupport.SignInStore.LOGIN_RESPONSE)
        // Set on the global config before any activity is built, so the picker and viewer read
        // this config.
        com.dorderio.app.Dorderio.config = JSONObject(URL(base + "config/app_default.json").readText()) // credits are on
        // Fetched without credentials (null); the first format is handed to the picker as JSON
        // text under argLayoutFormat.
        val format = JSONArray(JobSupport.call(base, null, "GET", "brand/companies/1/formats")).getJSONObject(0)
        val intent = Intent(RuntimeEnvironment.getApplication(), PickTemplateActivity::class.java).putExtra("argLayoutFormat", format.toString())
        val activity = Robolectric.buildActivity(PickTemplateActivity::class.java, intent).setup().get()
        // single() fails the test unless the picker hosts exactly one fragment.
        val templates = activity.supportFragmentManager.fragments.single() as Templates

        // The fetched templates of the format are listed (free and premium)
        assertTrue(JobSupport.waitFor { templates.items.size == 2 })
        // If no premium document were listed this would be -1, findViewHolderForAdapterPosition
        // would return null and the !! below would throw.
        val premium = templates.items.indexOfFirst { (it as Document).isPremium }
        // Until the list is measured and laid out it has no child views, so no view holder would
        // exist to click.
        templates.recyclerView.apply { measure(1080, 1920); layout(0, 0, 1080, 1920) }
        templates.recyclerView.findViewHolderForAdapterPosition(premium)!!.itemView.performClick()

        val viewer = JobSupport.nextStarted(activity)
        assertEquals(ViewerActivity::class.java.name, viewer?.component?.className)
        // The viewer is told the premium template costs one credit.
        assertEquals(1, viewer?.getIntExtra("argRequiredCredit", 0))
        // Picking alone must not create a design; the request dump is the failure message.
        assertFalse(server.requests.toString(), server.requests.any { it.startsWith("POST /brand/companies/") })

        // Edit in the preview: the backend refuses the unpaid design (402), the credit balance is asked and found short, no editor opens
        val preview = Robolectric.buildActivity(ViewerActivity::class.java, viewer).setup().get()
        preview.findViewById<View>(R.id.bEdit).performClick()
        assertTrue(JobSupport.waitFor { server.requests.any { it.startsWith("GET /affiliation/funding") } })
        assertTrue(JobSupport.waitFor { ShadowToast.getTextOfLatestToast()?.endsWith(activity.getString(R.string.please_try_again_soon)) == true })
        assertTrue(server.requests.toString(), server.requests.any { it.startsWith("POST /brand/companies/1/designs") })
        // Waiting 500 for a further started activity and getting null shows no editor opened.
        assertEquals(null, JobSupport.nextStarted(activity, 500))
        // Read with the user's credentials, the backend holds no design for them after the refused
        // POST.
        assertEquals("[]", JobSupport.call(base, me, "GET", "brand/companies/1/designs"))
    }
}
