package com.dorderio.app.jobs

import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.util.Prefs
import com.dorderio.app.activity.main.DesignEditorActivity
import com.dorderio.app.activity.main.DesignEditorActivityRequestHistoryVersion
import com.dorderio.app.fragments.editor.PullOutHistory
import com.dorderio.app.utilities.RedirectTarget
import com.dorderio.app.utilities.editor.EditorWebViewer
import com.dorderio.app.utilities.toProject
import com.dorderio.app.utilities.userPrefs
import com.dorderio.app.widget.Action
import com.dorderio.app.widget.ProjectOptions
import com.dorderio.certificates.R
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

/** The editor's history pull-out (more button, "Version history") lists the saved versions of the open page; a tapped version goes to the page; changes cached on the device are restored to it. */
@RunWith(RobolectricTestRunner::class)
class VersionHistoryTest {
    @After fun tearDown() = JobSupport.resetPicasso()

    @Test
    fun historyPullOutListsThePageVersions() {
        val server = JobSupport.startRecordingBackend(freshConfig = true)
        val me = JobSupport.signIn(JobSupport.baseUrl(server), "t4-${System.nanoTime()}@example.com", JobSupport.SignInStore.LOGIN_RESPONSE)
        val design = JSONObject(JobSupport.call(JobSupport.baseUrl(server), me, "POST", "brand/companies/1/designs", JSONObject().put("name", "T4 history")
            .put("custom_format", JSONObject().put("width", 1080).put("height", 1080).put("unit", "px")).toString()))
        val app = RuntimeEnvironment.getApplication()
        RedirectTarget.OPEN_EDITOR.go(app, design.getString("encoded_id"), project = toProject(design))
        val editor = Robolectric.buildActivity(DesignEditorActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        EditorWebViewer.EditorJsInterface().trigger(JSONObject().put("event", "editor.loaded").put("params", JSONObject().put("book_id", design.get("id").toString())).toString())
        JobSupport.waitFor(1000) { editor.isEditorLoaded }

        // The more button offers the project's options; "Version history" opens the history pull-out
        editor.findViewById<View>(R.id.bMoreP).performClick()
        assertTrue(JobSupport.waitFor { editor.supportFragmentManager.fragments.any { it is ProjectOptions } })
        val options = editor.supportFragmentManager.fragments.first { it is ProjectOptions } as ProjectOptions
        options.onItemClick(options.items.indexOf(Action.VERSIONS), View(editor))

        val versions = "GET /business/projects/${design.getString("encoded_id")}/pages/${design.getJSONArray("pages").getJSONObject(0).get("id")}/versions"
        assertTrue(server.requests.toString(), JobSupport.waitFor { versions in server.requests })
        val history = editor.supportFragmentManager.fragments.first { it is PullOutHistory } as PullOutHistory
        val list = JobSupport.firstRecycler(history.requireView())!!
        assertTrue(JobSupport.waitFor { list.childCount == 1 }) // the version the backend keeps for the new page
        val age = list.getChildAt(0).findViewById<TextView>(R.id.tvAge).text.toString()
        assertTrue(age, age.matches(Regex("\\d+ seconds?")))

        // Tapping the version hands it to the page
        val version = history.items[0].versionId
        history.onItemClick(0, list.getChildAt(0))
        val web = shadowOf(editor.webView!!)
        assertTrue(web.lastEvaluatedJavascript, JobSupport.waitFor { web.lastEvaluatedJavascript == "AppBridge.editor.call(\"apply_version\", \"$version\")" })

        // The page's SVG of the last session, cached on the device as version 2
        val page = editor.project!!.pages[0]
        val svg = "<svg xmlns=\"http://www.w3.org/2000/svg\">\n<text x=\"1\">A \\ B</text>\n</svg>"
        page.svgFile.writeText(svg)
        Prefs.putInt(userPrefs(), "prefsKeyLatestVersionStoredForId_${page.designId}", 2)

        // The page's history is at version 1: the editor offers to restore the changes
        DesignEditorActivityRequestHistoryVersion(editor).invoke()
        assertEquals("AppBridge.history.call(\"current\")", web.lastEvaluatedJavascript)
        web.lastEvaluatedJavascriptCallback.onReceiveValue("1")
        assertTrue(JobSupport.waitFor { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true })
        // "Restore changes" hands the cached SVG to the page as one string
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val restore = "AppBridge.history.call(\"restore\", ${JSONObject.quote(svg)})"
        assertTrue(web.lastEvaluatedJavascript, JobSupport.waitFor { web.lastEvaluatedJavascript == restore })
        server.stop()
    }
}
