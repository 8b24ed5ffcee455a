package com.dorderio.app.jobs

import android.view.View
import com.dorderio.app.Screen
import com.dorderio.app.activity.main.DesignEditorActivity
import com.dorderio.app.utilities.RedirectTarget
import com.dorderio.app.utilities.editor.EditorWebViewer
import com.dorderio.app.utilities.toProject
import com.dorderio.certificates.R
import com.dorderio.core.fragment.ScreenFragment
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

/** Job 14: a design opens in the editor (RedirectTarget.OPEN_EDITOR -> DesignEditorActivity) and its panels open. */
@RunWith(RobolectricTestRunner::class)
class EditDesignTest {
    @After fun tearDown() = JobSupport.resetPicasso()

    @Test
    fun openEditorLoadsTheDesignAndOpensTheTextPanel() {
        val server = JobSupport.startRecordingBackend()
        val me = JobSupport.signIn(JobSupport.baseUrl(server), "t4-${System.nanoTime()}@example.com", JobSupport.SignInStore.LOGIN_RESPONSE)
        val design = JSONObject(JobSupport.call(JobSupport.baseUrl(server), me, "POST", "brand/companies/1/designs", JSONObject().put("name", "T4 poster")
            .put("custom_format", JSONObject().put("width", 1080).put("height", 1080).put("unit", "px")).toString()))
        val app = RuntimeEnvironment.getApplication()
        RedirectTarget.OPEN_EDITOR.go(app, design.getString("encoded_id"), project = toProject(design))
        val editor = Robolectric.buildActivity(DesignEditorActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()

        // The web editor page of the backend's site, asked to load this design on page 1
        val web = shadowOf(editor.webView!!)
        assertEquals(JobSupport.baseUrl(server).replace("api.", "") + "editor/?clean=true", web.lastLoadedUrl)
        assertEquals("AppBridge.editor.call(\"load_project\", \"${design.get("id")}\", \"1\")", web.lastEvaluatedJavascript)

        // The page script reports the design loaded through the `Android` bridge; the loading screen goes
        EditorWebViewer.EditorJsInterface().trigger(JSONObject().put("event", "editor.loaded").put("params", JSONObject().put("book_id", design.get("id").toString())).toString())
        assertTrue(JobSupport.waitFor { editor.findViewById<View>(R.id.rlLoadingScreen).visibility == View.GONE })

        editor.findViewById<View>(R.id.bTextsP).performClick()
        assertTrue(JobSupport.waitFor { editor.supportFragmentManager.fragments.any { (it as? ScreenFragment)?.screen == Screen.PULL_OUT_TEXT_PICKER && it.isResumed } })
        server.stop()
    }
}
