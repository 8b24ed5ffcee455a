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
    @After fun tearDown() = T2Support.resetPicasso()

    @Test
    fun duplicatingAPageAddsItOnTheServerAndToTheProject() {
        val server = T2Support.startSignedIn()
        val design = T2Support.createDesign(server, JSONObject().put("custom_format", JSONObject().put("width", 1080).put("height", 1080).put("unit", "px")))
        val intent = Intent(RuntimeEnvironment.getApplication(), PageOrderActivity::class.java)
            .putExtra("argProject", toProject(design)!!.toJsonString())
        val activity = Robolectric.buildActivity(PageOrderActivity::class.java, intent).setup().get()
        val list = firstRecycler(activity.window.decorView)!!
        assertTrue(T2Support.waitUntil { list.adapter?.itemCount == 1 })

        activity.findViewById<View>(R.id.bDuplicate).performClick()

        val post = Regex("POST /business/projects/[^/]+/pages")
        assertTrue(T2Support.waitUntil { server.requests.any { it.matches(post) } })
        val fragment = activity.supportFragmentManager.fragments[0] as com.dorderio.app.fragments.editor.PageOrder
        assertTrue(T2Support.waitUntil { fragment.project.pages.size == 2 })
        val pages = JSONObject(T2Support.get(server, "brand/companies/1/designs/" + design.getString("encoded_id"), auth = true)).getJSONArray("pages")
        assertEquals(2, pages.length())
        server.stop()
    }
}
