package com.dorderio.app.jobs

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.dorderio.app.activity.PickTemplateActivity
import com.dorderio.app.activity.main.DesignEditorActivity
import com.dorderio.app.activity.main.PageOrderActivity
import com.dorderio.app.fragments.PickTemplateFlow
import com.dorderio.app.fragments.editor.PageOrder
import com.dorderio.app.utilities.RedirectTarget
import com.dorderio.app.utilities.editor.EditorWebViewer
import com.dorderio.app.utilities.toProject
import com.dorderio.certificates.R
import com.dorderio.core.util.toJsonString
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
import org.robolectric.shadows.ShadowDialog
import stubs.server.T2RecordingFront

/** Job 16: the page list of a design (PageOrderActivity, and the editor's pages button), duplicating a page, changing a template design's template. */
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
        val (_, pageList) = pageListFromEditor(server, JSONObject().put("custom_format", JSONObject().put("width", 1080).put("height", 1080).put("unit", "px")))
        assertEquals(View.VISIBLE, pageList.requireView().findViewById<View>(R.id.bAdd).visibility)
        assertEquals(View.VISIBLE, pageList.requireView().findViewById<View>(R.id.bDuplicate).visibility)
        server.stop()
    }

    @Test
    fun aTemplateDesignsPageListChangesItsTemplateInTheTemplatePicker() {
        val server = JobSupport.startRecordingBackend()
        val templates = JSONArray(JobSupport.call(JobSupport.baseUrl(server), null, "GET", "brand/companies/1/templates"))
        val template = (0 until templates.length()).map { templates.getJSONObject(it) }.first { !it.getBoolean("is_premium") }
        val (editor, pageList) = pageListFromEditor(server, JSONObject().put("template", template.getLong("id")), template)

        // The template's permissions (asked for by the design) allow changing its pages and its template
        assertTrue(JobSupport.waitFor { pageList.requireView().findViewById<View>(R.id.bChangeTemplate).visibility == View.VISIBLE })
        assertEquals(View.VISIBLE, pageList.requireView().findViewById<View>(R.id.bDuplicate).visibility)
        pageList.requireView().findViewById<View>(R.id.bChangeTemplate).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val picker = JobSupport.nextStarted(editor)!!
        assertEquals(PickTemplateActivity::class.java.name, picker.component?.className)
        assertEquals(PickTemplateFlow.EDITOR_CHANGE_TEMPLATE, picker.getSerializableExtra("argPickTemplateFlowType"))
        server.stop()
    }

    /**
     * A design made from [body] by a signed-in user, opened in the editor (with the [template] it was made from, as the
     * template list opens it), whose Pages button pulls out the page list.
     */
    private fun pageListFromEditor(server: T2RecordingFront, body: JSONObject, template: JSONObject? = null): Pair<DesignEditorActivity, PageOrder> {
        val me = JobSupport.signIn(JobSupport.baseUrl(server), "t2-${System.nanoTime()}@example.com", JobSupport.SignInStore.LOGIN_RESPONSE)
        val design = JSONObject(JobSupport.call(JobSupport.baseUrl(server), me, "POST", "brand/companies/1/designs", body.toString()))
        val app = RuntimeEnvironment.getApplication()
        RedirectTarget.OPEN_EDITOR.go(app, design.getString("encoded_id"), project = toProject(design))
        val intent = shadowOf(app).nextStartedActivity
        template?.let { intent.putExtra("argRestrictedTemplate", it.toString()) }
        val editor = Robolectric.buildActivity(DesignEditorActivity::class.java, intent).setup().get()
        editorEvent("editor.loaded", JSONObject().put("book_id", design.get("id").toString()))
        JobSupport.waitFor(1000) { editor.isEditorLoaded }

        // Pages saves the page first (the page answers "editor.page.saved"), then the page list pulls out
        editor.findViewById<View>(R.id.bPagesP).performClick()
        editorEvent("editor.page.saved")
        assertTrue(JobSupport.waitFor { editor.supportFragmentManager.fragments.any { it is PageOrder && it.isResumed } })
        return editor to editor.supportFragmentManager.fragments.first { it is PageOrder } as PageOrder
    }

    /** What the web editor's script hands to the `Android` bridge. */
    private fun editorEvent(event: String, params: JSONObject = JSONObject()) =
        EditorWebViewer.EditorJsInterface().trigger(JSONObject().put("event", event).put("params", params).toString())
}
