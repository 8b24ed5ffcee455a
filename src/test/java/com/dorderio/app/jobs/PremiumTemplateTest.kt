package com.dorderio.app.jobs

import android.content.Intent
import app.model.Document
import com.dorderio.app.activity.PickTemplateActivity
import com.dorderio.app.activity.main.ViewerActivity
import com.dorderio.app.fragments.Templates
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Job 12: a premium template in a format's template list, picked by a user who has not paid. */
@RunWith(RobolectricTestRunner::class)
class PremiumTemplateTest {
    private val server = JobSupport.startRecordingBackend()

    @After fun tearDown() {
        server.stop()
        JobSupport.resetPicasso()
    }

    @Test
    fun unpaidUserGetsThePremiumTemplatesPreviewWithItsPriceNotADesign() {
        val base = JobSupport.baseUrl(server)
        JobSupport.signIn(base, "premium-${System.nanoTime()}@example.com", JobSupport.SignInStore.LOGIN_RESPONSE)
        val format = JSONArray(JobSupport.call(base, null, "GET", "brand/companies/1/formats")).getJSONObject(0)
        val intent = Intent(RuntimeEnvironment.getApplication(), PickTemplateActivity::class.java).putExtra("argLayoutFormat", format.toString())
        val activity = Robolectric.buildActivity(PickTemplateActivity::class.java, intent).setup().get()
        val templates = activity.supportFragmentManager.fragments.single() as Templates

        // The fetched templates of the format are listed (free and premium)
        assertTrue(JobSupport.waitFor { templates.items.size == 2 })
        val premium = templates.items.indexOfFirst { (it as Document).isPremium }
        templates.recyclerView.apply { measure(1080, 1920); layout(0, 0, 1080, 1920) }
        templates.recyclerView.findViewHolderForAdapterPosition(premium)!!.itemView.performClick()

        val viewer = JobSupport.nextStarted(activity)
        assertEquals(ViewerActivity::class.java.name, viewer?.component?.className)
        assertEquals(1, viewer?.getIntExtra("argRequiredCredit", 0))
        assertFalse(server.requests.toString(), server.requests.any { it.startsWith("POST /brand/companies/") })
    }
}
