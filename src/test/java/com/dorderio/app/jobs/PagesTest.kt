package com.dorderio.app.jobs

import android.content.Intent
import android.view.View
import com.dorderio.app.activity.main.PageOrderActivity
import com.dorderio.app.utilities.toProject
import com.dorderio.certificates.R
import com.dorderio.core.util.toJsonString
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Job 16: the page list of a design (PageOrderActivity), duplicating a page. */
@RunWith(RobolectricTestRunner::class)
class PagesTest {
    @After fun tearDown() = JobSupport.resetPicasso()

    @Test
    fun duplicatingAPageAddsItOnTheServerAndToTheProject() {
        val server = JobSupport.startRecordingBackend()
        val me = JobSupport.signIn(JobSupport.baseUrl(server), "t2-${System.nanoTime()}@example.com", JobSupport.SignInStore.LOGIN_RESPONSE)
        val design = JSONObject(JobSupport.call(JobSupport.baseUrl(server), me, "POST", "brand/companies/1/designs", JSONObject().put("custom_format", JSONObject().put("width", 1080).put("height", 1080).put("unit", "px")).toString()))
        val intent = Intent(RuntimeEnvironment.getApplication(), PageOrderActivity::class.java)
            .putExtra("argProject", toProject(design)!!.toJsonString())
        val activity = Robolectric.buildActivity(PageOrderActivity::class.java, intent).setup().get()
        val list = JobSupport.firstRecycler(activity.window.decorView)!!
        assertTrue(JobSupport.waitFor { list.adapter?.itemCount == 1 })

        activity.findViewById<View>(R.id.bDuplicate).performClick()

        val post = Regex("POST /business/projects/[^/]+/pages")
        assertTrue(JobSupport.waitFor { server.requests.any { it.matches(post) } })
        val fragment = activity.supportFragmentManager.fragments[0] as com.dorderio.app.fragments.editor.PageOrder
        assertTrue(JobSupport.waitFor { fragment.project.pages.size == 2 })
        val pages = JSONObject(JobSupport.call(JobSupport.baseUrl(server), me, "GET", "brand/companies/1/designs/" + design.getString("encoded_id"))).getJSONArray("pages")
        assertEquals(2, pages.length())
        server.stop()
    }
}
