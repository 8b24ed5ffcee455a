/*
 * Covers a design's page list against a recording stub backend. In the first test a design is
 * created over the backend API and PageOrderActivity is opened on it. Picasso is swapped for an
 * instance that records every image URI requested. The test checks that a page thumbnail is
 * requested, then duplicates the page and checks the request log, the local project and the
 * server. The editor tests reach the page list through pageListFromEditor, which clicks Pages,
 * answers the page-saved event and waits for a resumed PageOrder. The last test follows the
 * change-template path through the confirm dialog and PickTemplateActivity, down to the JavaScript
 * string handed back to the editor.
 */
package com.dorderio.app.jobs

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import app.model.Document
import com.dorderio.app.activity.PickTemplateActivity
import com.dorderio.app.activity.main.DesignEditorActivity
import com.dorderio.app.activity.main.PageOrderActivity
import com.dorderio.app.fragments.PickTemplateFlow
import com.dorderio.app.fragments.editor.PageOrder
import com.dorderio.app.fragments.Templates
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
import org.robolectric.shadows.ShadowDialog
import stubs.server.T2RecordingFront

/** The page list of a design (PageOrderActivity, and the editor's pages button), duplicating a page, changing a template design's template. */
@RunWith(RobolectricTestRunner::class)
class PagesTest {
    @After fun tearDown() = JobSupport.resetPicasso()

    @Test
    fun duplicatingAPageAddsItOnTheServerAndToTheProject() {
        val server = JobSupport.startRecordingBackend()
        val me = JobSupport.signIn(JobSupport.baseUrl(server), "t2-${System.nanoTime()}@example.com", JobSupport.SignInStore.LOGIN_RESPONSE)
        // A square 1080x1080 px custom format, so the design starts with one page.
        val design = JSONObject(JobSupport.call(JobSupport.baseUrl(server), me, "POST", "brand/companies/1/designs", JSONObject().put("custom_format", JSONObject().put("width", 1080).put("height", 1080).put("unit", "px")).toString()))
        val intent = Intent(RuntimeEnvironment.getApplication(), PageOrderActivity::class.java)
            .putExtra("argProject", toProject(design)!!.toJsonString())
        // The images the app asks Picasso for
        val asked = java.util.concurrent.CopyOnWriteArrayList<String>()
        JobSupport.resetPicasso()
        // The transformer only records each request URI and returns the request unchanged, so
        // loading behaves as usual.
        com.squareup.picasso.Picasso.setSingletonInstance(com.squareup.picasso.Picasso.Builder(RuntimeEnvironment.getApplication()).requestTransformer { asked += it.uri.toString(); it }.build())
        val activity = Robolectric.buildActivity(PageOrderActivity::class.java, intent).setup().get()
        val list = JobSupport.firstRecycler(activity.window.decorView)!!
        assertTrue(JobSupport.waitFor { list.adapter?.itemCount == 2 }) // the page and the add-page tile
        // Once the list is laid out, the page's thumbnail is asked for
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 800)
        // On failure the message lists every URI requested; success needs one containing the /877/
        // segment.
        assertTrue(asked.toString(), JobSupport.waitFor { asked.any { it.contains("/877/") } })

        activity.findViewById<View>(R.id.bDuplicate).performClick()

        // Matched against the whole recorded request line, so any project id in the path is
        // accepted.
        val post = Regex("POST /business/projects/[^/]+/pages")
        assertTrue(JobSupport.waitFor { server.requests.any { it.matches(post) } })
        // Assumes the activity's first fragment is the PageOrder list.
        val fragment = activity.supportFragmentManager.fragments[0] as PageOrder
        // The local project must also gain the copy, not only the server.
        assertTrue(JobSupport.waitFor { fragment.project.pages.size == 2 })
        // Read back over the API to confirm the server stored two pages.
        val pages = JSONObject(JobSupport.call(JobSupport.baseUrl(server), me, "GET", "brand/companies/1/designs/" + design.getString("encoded_id"))).getJSONArray("pages")
        assertEquals(2, pages.length())
        server.stop()
    }

    @Test
    fun theEditorsPagesButtonOpensThePageListWithItsPageButtons() {
        val server = JobSupport.startRecordingBackend()
        // Created with a custom format and no template, then opened in the editor.
        val (_, pageList) = pageListFromEditor(server, JSONObject().put("custom_format", JSONObject().put("width", 1080).put("height", 1080).put("unit", "px")))
        assertEquals(View.VISIBLE, pageList.requireView().findViewById<View>(R.id.bAdd).visibility)
        assertEquals(View.VISIBLE, pageList.requireView().findViewById<View>(R.id.bDuplicate).visibility)
        server.stop()
    }

    @Test
    fun aTemplateDesignsPageListChangesItsTemplateInTheTemplatePicker() {
        val server = JobSupport.startRecordingBackend()
        val templates = JSONArray(JobSupport.call(JobSupport.baseUrl(server), null, "GET", "brand/companies/1/templates"))
        // first() throws if every template is premium, which fails the test at this point.
        val template = (0 until templates.length()).map { templates.getJSONObject(it) }.first { !it.getBoolean("is_premium") }
        val (editor, pageList) = pageListFromEditor(server, JSONObject().put("template", template.getLong("id")))

        // The template's permissions (asked for by the design) allow changing its pages and its template
        assertTrue(JobSupport.waitFor { pageList.requireView().findViewById<View>(R.id.bChangeTemplate).visibility == View.VISIBLE })
        assertEquals(View.VISIBLE, pageList.requireView().findViewById<View>(R.id.bDuplicate).visibility)
        pageList.requireView().findViewById<View>(R.id.bChangeTemplate).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val intent = JobSupport.nextStarted(editor)!!
        assertEquals(PickTemplateActivity::class.java.name, intent.component?.className)
        assertEquals(PickTemplateFlow.EDITOR_CHANGE_TEMPLATE, intent.getSerializableExtra("argPickTemplateFlowType"))

        // The picker lists the templates of the design's format; the one tapped shows its pages, and the page tapped goes to the page, by its id
        val picker = Robolectric.buildActivity(PickTemplateActivity::class.java, intent).setup().get()
        // Searches child fragment managers recursively, because a Templates list can be nested
        // inside another fragment.
        fun lists(fragments: List<Fragment>): List<Templates> = fragments.filterIsInstance<Templates>() + fragments.flatMap { lists(it.childFragmentManager.fragments) }
        // Two passes: first the list without a restricted template, to open the template, then the
        // one with it, which shows its pages.
        for (pages in listOf(false, true)) {
            var list: Templates? = null
            // Re-evaluated on every poll; lastOrNull takes the most recently added list that holds
            // the template.
            assertTrue(JobSupport.waitFor { list = lists(picker.supportFragmentManager.fragments).lastOrNull { list -> list.hasRestrictedTemplate() == pages && list.items.any { (it as? Document)?.id == template.getLong("id") } }; list != null })
            JobSupport.tapItem(list!!, list!!.items.indexOfFirst { (it as? Document)?.id == template.getLong("id") })
        }
        val changed = JobSupport.nextStarted(picker)!!
        assertEquals(DesignEditorActivity::class.java.name, changed.component?.className)
        // The result must name page 1 and the template's encoded id, wrapped under restricted.
        val restricted = JSONObject().put("page", 1).put("id", template.getString("encoded_id"))
        assertEquals("AppBridge.design.set('template', ${JSONObject().put("restricted", restricted)})", changed.getStringExtra("argOnEditorLoadedJsStringToRun"))
        server.stop()
    }

    /** A design made from [body] by a signed-in user, opened in the editor from the projects tab, whose Pages button pulls out the page list. */
    private fun pageListFromEditor(server: T2RecordingFront, body: JSONObject): Pair<DesignEditorActivity, PageOrder> {
        // A new user on each call, with a unique address taken from nanoTime.
        val me = JobSupport.signIn(JobSupport.baseUrl(server), "t2-${System.nanoTime()}@example.com", JobSupport.SignInStore.LOGIN_RESPONSE)
        val design = JSONObject(JobSupport.call(JobSupport.baseUrl(server), me, "POST", "brand/companies/1/designs", body.toString()))
        val editor = JobSupport.editorFromProjects(design)

        // Pages saves the page first (the page answers "editor.page.saved"), then the page list pulls out
        editor.findViewById<View>(R.id.bPagesP).performClick()
        // Answers the save the Pages button waits for; without it the page list would not slide
        // out.
        JobSupport.editorEvent("editor.page.saved")
        // Waits until PageOrder is resumed, so the callers can use requireView() on it.
        assertTrue(JobSupport.waitFor { editor.supportFragmentManager.fragments.any { it is PageOrder && it.isResumed } })
        return editor to editor.supportFragmentManager.fragments.first { it is PageOrder } as PageOrder
    }
}
