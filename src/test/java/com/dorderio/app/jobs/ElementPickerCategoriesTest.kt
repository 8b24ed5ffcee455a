/*
 * Opens a newly created design in the editor as a redirect does: RedirectTarget.OPEN_EDITOR starts
 * the activity, Robolectric builds it from the recorded intent, and the test raises editor.loaded
 * itself. It then opens the Elements panel and selects the stickers and shapes pages by their
 * Screen index. On the stickers page it checks the list's first row, the two sticker sources, the
 * recorded icon request and a search. The list is measured and laid out by hand on each poll,
 * because nothing lays it out and its rows exist only after layout.
 */
package com.dorderio.app.jobs

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.Spinner
import com.dorderio.app.Screen
import com.dorderio.app.activity.main.DesignEditorActivity
import com.dorderio.app.fragments.editor.ShapePicker
import com.dorderio.app.fragments.editor.StickerPicker
import com.dorderio.app.utilities.RedirectTarget
import com.dorderio.app.utilities.editor.EditorWebViewer
import com.dorderio.app.utilities.toProject
import com.dorderio.certificates.R
import com.dorderio.core.fragment.PagerScreenFragment
import com.dorderio.core.fragment.ScreenFragment
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The editor's Elements panel opens on its stock stickers page, whose list starts with the category
 * row and holds the stickers of the marketplace and of the icon search host; a search narrows them; the shapes page lists shapes.
 */
@RunWith(RobolectricTestRunner::class)
class ElementPickerCategoriesTest {
    @After fun tearDown() = JobSupport.resetPicasso()

    @Test
    fun elementsPanelShowsTheStickerCategoryRow() {
        val server = JobSupport.startRecordingBackend(freshConfig = true)
        val me = JobSupport.signIn(JobSupport.baseUrl(server), "s5-${System.nanoTime()}@example.com", JobSupport.SignInStore.LOGIN_RESPONSE)
        val design = JSONObject(JobSupport.call(JobSupport.baseUrl(server), me, "POST", "brand/companies/1/designs", JSONObject().put("name", "S5 poster")
            .put("custom_format", JSONObject().put("width", 1080).put("height", 1080).put("unit", "px")).toString()))
        val app = RuntimeEnvironment.getApplication()
        // go() starts the editor; the started intent is read back from the application's shadow on
        // the next line.
        RedirectTarget.OPEN_EDITOR.go(app, design.getString("encoded_id"), project = toProject(design))
        val editor = Robolectric.buildActivity(DesignEditorActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        // The event is wrapped as an event and params JSON object, the form trigger takes here.
        EditorWebViewer.EditorJsInterface().trigger(JSONObject().put("event", "editor.loaded").put("params", JSONObject().put("book_id", design.get("id").toString())).toString())
        assertTrue(JobSupport.waitFor { editor.findViewById<View>(R.id.rlLoadingScreen).visibility == View.GONE })

        editor.findViewById<View>(R.id.bElementsP).performClick()
        assertTrue(JobSupport.waitFor { editor.supportFragmentManager.fragments.any { (it as? ScreenFragment)?.screen == Screen.PULL_OUT_ELEMENT_PICKER && it.isResumed } })
        val panel = editor.supportFragmentManager.fragments.first { (it as? ScreenFragment)?.screen == Screen.PULL_OUT_ELEMENT_PICKER } as PagerScreenFragment
        val stickers = panel.pages.indexOf(Screen.STICKER_PICKER)
        // The message lists the pages if the stickers page is absent, when indexOf gives -1.
        assertTrue(panel.pages.toString(), stickers >= 0)
        panel.tabLayout!!.getTabAt(stickers)!!.select()
        // The page fragment must be resumed before its view is read.
        assertTrue(JobSupport.waitFor { panel.pageFragments[stickers]?.isResumed == true })

        // The first row of the stickers list is the category filter with its search field
        val page = panel.pageFragments[stickers] as StickerPicker
        val list = JobSupport.firstRecycler(page.requireView())!!
        assertTrue(JobSupport.waitFor {
            // Every poll measures the list at exactly 1080 by 1500 and lays it out, so its adapter
            // binds rows.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1500, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 1080, 1500)
            // The category row is recognised by its sCategories spinner.
            list.childCount > 0 && list.getChildAt(0).findViewById<Spinner>(R.id.sCategories) != null
        })
        val search = list.getChildAt(0).findViewById<EditText>(R.id.etSearch)
        assertNotNull(search)

        // The stickers of the marketplace (for one of the config's default searches, taken at random) and of the icon search host the config names (this server)
        assertTrue(JobSupport.waitFor { page.items.any { it.provider != "noun_project" } && page.items.any { it.provider == "noun_project" } })
        // The icon search reached this server, recorded as a POST to /icons.
        assertTrue(server.requests.any { it.startsWith("POST /icons") })

        // A search for hearts finds only the icon search host's heart
        search.setText("heart")
        // The IME search action starts the search; the list must then hold exactly one item.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertTrue(page.items.map { it.description }.toString(), JobSupport.waitFor { page.items.map { it.description } == listOf("Heart by the stand-in") })

        val shapes = panel.pages.indexOf(Screen.SHAPE_PICKER)
        panel.tabLayout!!.getTabAt(shapes)!!.select()
        // The shapes page is only checked for a non-empty list.
        assertTrue(JobSupport.waitFor { (panel.pageFragments[shapes] as? ShapePicker)?.items?.isNotEmpty() == true })
        server.stop()
    }
}
