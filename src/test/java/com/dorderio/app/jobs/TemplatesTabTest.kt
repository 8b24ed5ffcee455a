package com.dorderio.app.jobs

import android.content.Intent
import com.dorderio.app.activity.PickTemplateActivity
import com.dorderio.app.fragments.Templates
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Job 10: browsing the templates of a format (PickTemplateActivity, as FormatSelectionActivity opens it). */
@RunWith(RobolectricTestRunner::class)
class TemplatesTabTest {
    @After fun tearDown() = JobSupport.resetPicasso()

    @Test
    fun formatOpensItsTemplateListAndAsksTheBackend() {
        val server = JobSupport.startRecordingBackend()
        JobSupport.signIn(JobSupport.baseUrl(server), "t2-${System.nanoTime()}@example.com", JobSupport.SignInStore.LOGIN_RESPONSE)
        val format = JSONArray(JobSupport.call(JobSupport.baseUrl(server), null, "GET", "brand/companies/1/formats")).getJSONObject(0)
        val intent = Intent(RuntimeEnvironment.getApplication(), PickTemplateActivity::class.java)
            .putExtra("argLayoutFormat", format.toString())
        val activity = Robolectric.buildActivity(PickTemplateActivity::class.java, intent).setup().get()

        val asked = Regex("GET /brand/companies/[^/]+/formats/${format.getLong("id")}/templates\\?consume=true.*")
        assertTrue(server.requests.toString(), JobSupport.waitFor { server.requests.any { it.matches(asked) } })
        assertTrue(activity.supportFragmentManager.fragments.single() is Templates)
        server.stop()
    }
}
