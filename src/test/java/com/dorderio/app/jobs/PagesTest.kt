package com.dorderio.app.jobs

import android.content.Intent
import android.view.View
import com.dorderio.app.activity.main.DesignEditorActivity
import com.dorderio.app.activity.main.PageOrderActivity
import com.dorderio.app.fragments.editor.PageOrder
import com.dorderio.app.utilities.RedirectTarget
import com.dorderio.app.utilities.editor.EditorWebViewer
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
import org.robolectric.Shadows.shadowOf

/** Job 16: the page list of a design (PageOrderActivity, and the editor's pages button), duplicating a page. */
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
        assertTrue(JobSupport.waitFor { list.adapter?.itemCount == 2 }) // the page and the add-page tile

        activity.findViewById<View>(R.id.bDuplicate).performClick()

        val post = Regex("POST /business/projects/[^/]+/pages")
        assertTrue(JobSupport.waitFor { server.requests.any { it.matches(post) } })
        val fragment = activity.supportFragmentManager.fragments[0] as PageOrder
        assertTrue(JobSupport.waitFor { fragment.project.pages.size == 2 })
        val pages = JSONObject(JobSupport.call(JobSupport.baseUrl(server), me, "GET", "brand/companies/1/designs/" + design.getString("encoded_id"))).getJSONArray("pages")
        assertEquals(2, pages.length())
        server.stop()
    }

    @Test
    fun theEditorsPagesButtonOpensThePageListWithItsPageButtons() {
        val server = JobSupport.startRecordingBackend()
        val me = JobSupport.signIn(JobSupport.baseUrl(server), "t2-${System.nanoTime()}@example.com", JobSupport.SignInStore.LOGIN_RESPONSE)
        val design = JSONObject(JobSupport.call(JobSupport.baseUrl(server), me, "POST", "brand/companies/1/designs", JSONObject().put("custom_format", JSONObject().put("width", 1080).put("height", 1080).put("unit", "px")).toString()))
        val app = RuntimeEnvironment.getApplication()
        RedirectTarget.OPEN_EDITOR.go(app, design.getString("encoded_id"), project = toProject(design))
        val editor = Robolectric.buildActivity(DesignEditorActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        editorEvent("editor.loaded", JSONObject().put("book_id", design.get("id").toString()))
        JobSupport.waitFor(1000) { editor.isEditorLoaded }

        // Pages saves the page first (the page answers "editor.page.saved"), then the page list pulls out
        editor.findViewById<View>(R.id.bPagesP).performClick()
        editorEvent("editor.page.saved")
        assertTrue(JobSupport.waitFor { editor.supportFragmentManager.fragments.any { it is PageOrder && it.isResumed } })
        val pageList = editor.supportFragmentManager.fragments.first { it is PageOrder } as PageOrder
        assertEquals(View.VISIBLE, pageList.requireView().findViewById<View>(R.id.bAdd).visibility)
        assertEquals(View.VISIBLE, pageList.requireView().findViewById<View>(R.id.bDuplicate).visibility)
        server.stop()
    }

    /** What the web editor's script hands to the `Android` bridge. */
    private fun editorEvent(event: String, params: JSONObject = JSONObject()) =
        EditorWebViewer.EditorJsInterface().trigger(JSONObject().put("event", event).put("params", params).toString())
}
