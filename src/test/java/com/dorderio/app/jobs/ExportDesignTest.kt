/*
 * Tests downloading a design. The first test opens a new design in DesignEditorActivity, fakes the
 * web editor's loaded and page-saved events through its JavaScript interface, and follows the
 * started ExportActivity. It then picks the save-image option, runs the DownloadProjectService
 * that was queued and checks that DownloadManager got one request for the rendered PNG. The second
 * test points the download-link ping at a socket that accepts connections but never answers, and
 * checks that the ping returns without a 200 status.
 */
package com.dorderio.app.jobs

import android.app.DownloadManager
import android.os.Looper
import android.view.View
import com.dorderio.app.activity.main.DesignEditorActivity
import com.dorderio.app.activity.main.ExportActivity
import com.dorderio.app.fragments.ExportOptions
import com.dorderio.app.network.DownloadProjectService
import com.dorderio.app.utilities.pingForExistingLinkSynchronously
import com.dorderio.app.utilities.RedirectTarget
import com.dorderio.app.utilities.editor.EditorWebViewer
import com.dorderio.app.utilities.toProject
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
import java.time.Duration
import kotlin.concurrent.thread

/** The editor's export button -> ExportActivity -> "Download" -> the backend renders the page -> DownloadManager. */
@RunWith(RobolectricTestRunner::class)
class ExportDesignTest {
    @After fun tearDown() = JobSupport.resetPicasso()

    /** What the web editor's script hands to the `Android` bridge. */
    private fun editorEvent(event: String, params: JSONObject = JSONObject()) =
        EditorWebViewer.EditorJsInterface().trigger(JSONObject().put("event", event).put("params", params).toString())

    @Test
    fun downloadFromTheEditorEnqueuesTheRenderedPage() {
        val server = JobSupport.startRecordingBackend()
        val me = JobSupport.signIn(JobSupport.baseUrl(server), "t4-${System.nanoTime()}@example.com", JobSupport.SignInStore.LOGIN_RESPONSE)
        val design = JSONObject(JobSupport.call(JobSupport.baseUrl(server), me, "POST", "brand/companies/1/designs", JSONObject().put("name", "T4 export")
            .put("custom_format", JSONObject().put("width", 1080).put("height", 1080).put("unit", "px")).toString()))
        val app = RuntimeEnvironment.getApplication()
        // OPEN_EDITOR.go records an intent carrying the design's encoded id and project; the
        // editor activity is built from that intent.
        RedirectTarget.OPEN_EDITOR.go(app, design.getString("encoded_id"), project = toProject(design))
        val editor = Robolectric.buildActivity(DesignEditorActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        // The loaded event must carry this design's id as book_id; waitFor then gives
        // isEditorLoaded up to 1000 ms.
        editorEvent("editor.loaded", JSONObject().put("book_id", design.get("id").toString()))
        JobSupport.waitFor(1000) { editor.isEditorLoaded }

        // Export saves the page first; the web editor answers "editor.page.saved"
        editor.findViewById<View>(R.id.bShareP).performClick()
        // The saved event is sent after the click, following the order the editor uses: a save is
        // requested, the page reports it saved, then ExportActivity is started.
        editorEvent("editor.page.saved")
        val exportIntent = JobSupport.nextStarted(editor)!!
        assertEquals(ExportActivity::class.java.name, exportIntent.component?.className)

        val export = Robolectric.buildActivity(ExportActivity::class.java, exportIntent).setup().get()
        val options = export.supportFragmentManager.fragments.first { it is ExportOptions } as ExportOptions
        JobSupport.waitFor(1000) { options.items.isNotEmpty() }
        // onItemClick is called directly with the SAVE_IMAGE row's index and a throwaway View, as
        // a tap on that row would be.
        options.onItemClick(options.items.indexOfFirst { it.action == ExportOptions.MainAction.SAVE_IMAGE }, View(export))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)) // the service starts 500 ms after the sheet closes
        // Robolectric only records started services, so the queued intent is turned into a service
        // by hand and given one start command.
        Robolectric.buildService(DownloadProjectService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)

        val downloads = shadowOf(app.getSystemService(DownloadManager::class.java))
        assertTrue(server.requests.toString(), JobSupport.waitFor { downloads.requestCount == 1 })
        assertTrue(server.requests.contains("POST /submitorder/downloadfromeditor"))
        val file = shadowOf(downloads.getRequest(0)).uri.toString()
        // The file URL must end in exports/<number>/T4_export.png, which is the design name with
        // its space turned into an underscore ("T4 export" becomes T4_export.png).
        assertTrue(file, file.matches(Regex("https?://.*/exports/\\d+/T4_export\\.png")))
        server.stop()
    }

    /** A download's ping whose server takes the connection but never answers gives up after the ping's timeout. */
    @Test
    fun thePingOfAStalledDownloadLinkGivesUp() {
        // ServerSocket(0) binds a free port and nothing ever calls accept, so connections are
        // queued but never answered; use closes the socket at the end.
        java.net.ServerSocket(0).use { stalled ->
            var answer: Pair<*, Int?>? = null
            // The ping runs on a daemon thread joined for at most 30 s, so a ping that never
            // returns cannot hang the test and leaves answer null.
            thread(isDaemon = true) { answer = pingForExistingLinkSynchronously(2, "http://127.0.0.1:${stalled.localPort}/exports/1/T4_export.png", "Download") }.join(30_000)
            // Passes only if the ping returned in time and its second value, the status, is not
            // 200; a null status also counts as giving up.
            assertTrue(answer != null && answer!!.second != 200)
        }
    }
}
