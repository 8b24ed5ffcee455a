/*
 * Robolectric tests of importing and exporting PDFs from the home screen. Helpers build encrypted
 * PDFs with pdfbox, walk from the projects tab to the import screen, answer the documents picker
 * with a file, and start by hand each service the app asks for until a condition holds. onHome
 * wraps every test: it starts a backend, signs a new user in, can enter a workspace and builds
 * MainActivity. Afterwards it takes the activity down and clears prefs, the backend, caches and
 * Picasso. The tests cover the password prompt and credit stop, a workspace import with a font
 * replacement that ends in the editor, and the export sheet's save.
 */
package com.dorderio.app.jobs

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.DialogInterface
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import app.billing2.ExportRawPdfFragment
import app.picker.CreatePickerFragment
import app.picker.FilePickerFragment
import com.dorderio.app.BottomTab
import com.dorderio.app.model.Cache
import com.dorderio.app.model.CreateFlow
import com.dorderio.app.model.FileSource
import com.dorderio.app.model.Project
import com.dorderio.app.activity.PdfImportActivity
import com.dorderio.app.activity.PdfPasswordActivity
import com.dorderio.app.activity.main.DesignEditorActivity
import com.dorderio.app.activity.main.MainActivity
import com.dorderio.app.activity.main.NotificationsActivity
import com.dorderio.app.fragments.ImportPdf
import com.dorderio.app.fragments.UserProjects
import com.dorderio.app.utilities.exportProjectPdf
import com.dorderio.app.utilities.switchCompany
import com.dorderio.app.widget.AHBottomNavigation
import com.dorderio.app.widget.GoogleFontPicker
import com.dorderio.certificates.R
import com.dorderio.core.base.recycler.Recycler
import com.tom_roush.pdfbox.cos.COSDictionary
import com.tom_roush.pdfbox.cos.COSName
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.PDPage
import com.tom_roush.pdfbox.pdmodel.PDResources
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle
import com.tom_roush.pdfbox.pdmodel.common.PDStream
import com.tom_roush.pdfbox.pdmodel.encryption.AccessPermission
import com.tom_roush.pdfbox.pdmodel.encryption.StandardProtectionPolicy
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowDialog
import stubs.server.BackendServer
import java.io.File

/** Import a PDF to edit (projects tab > Create > Import PDF > file picker > upload > font check > design). */
@RunWith(RobolectricTestRunner::class)
class ImportPdfJobTest {
    /** A PDF of [pages] A4 pages with a line of text each in [font] (not embedded), opened with [password]. */
    private fun pdf(file: File, pages: Int, password: String, font: String = "Helvetica") = PDDocument().use { doc ->
        repeat(pages) { n ->
            val page = PDPage(PDRectangle.A4)
            // A bare Type1 font dictionary with only Type, Subtype and BaseFont and no font file,
            // so the named font is referenced but not embedded.
            val type1 = COSDictionary().apply {
                setItem(COSName.TYPE, COSName.FONT); setItem(COSName.SUBTYPE, COSName.TYPE1); setName(COSName.BASE_FONT, font)
            }
            // The dictionary is registered as resource F1, the name the content stream's Tf
            // operator selects.
            page.resources = PDResources().apply { cosObject.setItem(COSName.FONT, COSDictionary().apply { setItem(COSName.getPDFName("F1"), type1) }) }
            val content = PDStream(doc)
            // Draws "Page n" at 24 pt at (72, 720); n + 1 makes the text 1-based, so a 2-page file
            // reads "Page 1" and "Page 2".
            content.createOutputStream().use { it.write("BT /F1 24 Tf 72 720 Td (Page ${n + 1}) Tj ET".toByteArray()) }
            page.setContents(content)
            doc.addPage(page)
        }
        // Owner password "owner" and the given user password. With an empty user password the file
        // is still encrypted, but PDF readers open it without asking.
        doc.protect(StandardProtectionPolicy("owner", password, AccessPermission()))
        // Saved inside use, so the document is closed after it is written.
        doc.save(file)
    }

    /**
     * Reified so that F can be filtered at runtime. It waits until a fragment of that type exists
     * and returns the most recently added one.
     */
    private inline fun <reified F> shown(activity: FragmentActivity): F {
        var found: F? = null
        // The assertion message is the fragment class name, so a timeout says which screen never
        // appeared.
        assertTrue(F::class.java.simpleName, JobSupport.waitFor { found = activity.supportFragmentManager.fragments.filterIsInstance<F>().lastOrNull(); found != null })
        return found!!
    }

    /** Taps the row of [item] in the list of [screen]. */
    private fun <T> tapRow(screen: Recycler<T>, item: T) {
        // Waits for the item to load into the list; the failure message lists what the screen did
        // hold.
        assertTrue("$item in ${screen.items}", JobSupport.waitFor { item in screen.items })
        val list = screen.recyclerView
        // Without a measure and layout pass the RecyclerView binds no rows and
        // findViewHolderForAdapterPosition would return null.
        list.measure(1080, 1920); list.layout(0, 0, 1080, 1920)
        // toAdapterPosition maps the item's index in items to the adapter position, which need not
        // be the same number.
        list.findViewHolderForAdapterPosition(screen.toAdapterPosition(screen.items.indexOf(item)))!!.itemView.performClick()
    }

    private fun projectsTab(main: MainActivity) =
        main.findViewById<AHBottomNavigation>(R.id.bottomNavigation).getViewAtPosition(BottomTab.PROJECTS.displayIndex)!!.performClick()

    /** Home's projects tab > Create > Import PDF, with a documents app on the device: the import screen. */
    private fun openImportScreen(app: Application, main: MainActivity): ImportPdf {
        // Grants both storage permissions on the shadow application before the flow starts.
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
        // Registers a documents picker that handles OPEN_DOCUMENT and GET_CONTENT for
        // application/pdf, so the app's pick intent resolves to an activity.
        val docs = ComponentName("com.android.documentsui", "com.android.documentsui.picker.PickActivity")
        shadowOf(app.packageManager).addActivityIfNotPresent(docs)
        shadowOf(app.packageManager).addIntentFilterForActivity(docs, IntentFilter().apply {
            addAction(Intent.ACTION_OPEN_DOCUMENT); addAction(Intent.ACTION_GET_CONTENT); addCategory(Intent.CATEGORY_DEFAULT); addDataType("application/pdf")
        })
        projectsTab(main)
        // The Create button of the projects screen opens the create picker, whose ADD_PDF row
        // leads to the import screen.
        shown<UserProjects>(main).requireView().findViewById<View>(R.id.bCreate).performClick()
        tapRow(shown<CreatePickerFragment>(main), CreateFlow.ADD_PDF)
        // The type argument is inferred from the return type, ImportPdf.
        return shown(main)
    }

    /** The import screen's button > Documents; the documents app answers with [file]. */
    private fun pick(main: MainActivity, file: File) {
        // The import screen's button opens the file-source picker.
        main.findViewById<View>(R.id.fab).performClick()
        tapRow(shown<FilePickerFragment>(main), FileSource.DOCUMENTS)
        var request: ShadowActivity.IntentForResult? = null
        // Each poll takes the next started-for-result intent; ones that are not for
        // application/pdf are passed over until the PDF request shows up.
        assertTrue(JobSupport.waitFor { request = shadowOf(main).nextStartedActivityForResult; request?.intent?.type == "application/pdf" })
        // Answers that request as the documents app would, with RESULT_OK and a file Uri of the
        // picked file.
        shadowOf(main).receiveResult(request!!.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    /**
     * Start ids for startCommand; they grow across every service run in this test instance.
     */
    private var runs = 0

    /** Runs the services the app starts (the host starts none by itself) until [cond] holds. */
    private fun runServices(app: Application, cond: () -> Boolean) = JobSupport.waitFor(30_000) {
        shadowOf(app).nextStartedService?.let { s ->
            @Suppress("UNCHECKED_CAST")
            Robolectric.buildService(Class.forName(s.component!!.className) as Class<android.app.Service>, s).create().startCommand(0, ++runs)
        }
        cond()
    }

    /** The screen [main] starts next of class [c], after the services ran. */
    private fun started(app: Application, main: MainActivity, c: Class<*>): Intent {
        var intent: Intent? = null
        // Started activities of other classes are taken off the queue and dropped until one of
        // class c appears.
        assertTrue(c.simpleName, runServices(app) { shadowOf(main).nextStartedActivity?.takeIf { it.component?.className == c.name }?.let { intent = it }; intent != null })
        return intent!!
    }

    /** Runs [job] on the home screen of a new signed-in user, in a workspace of theirs with [inWorkspace] (its id, else 1). */
    private fun onHome(inWorkspace: Boolean, job: (server: BackendServer, me: JSONObject, companyId: Int, home: ActivityController<MainActivity>) -> Unit) {
        // Each test gets a new backend and a unique email from nanoTime, so accounts never collide
        // between runs.
        val server = JobSupport.startBackend()
        var home: ActivityController<MainActivity>? = null
        try {
            val me = JobSupport.signIn(server.url(), "t3-${System.nanoTime()}@example.com", JobSupport.SignInStore.LOGIN_INFO)
            // enterWorkspace returns the workspace id; outside a workspace the user's own company
            // 1 is used.
            val companyId = if (inWorkspace) JobSupport.enterWorkspace(server.url(), me) else 1
            home = Robolectric.buildActivity(MainActivity::class.java).setup()
            job(server, me, companyId, home)
        } finally {
            // The activity is taken down only if it was built; setup may have failed first.
            home?.pause()?.stop()?.destroy()
            // Preferences are cleared so that the next test starts with no signed-in user.
            app.util.Prefs.getPreferences(null).edit().clear().commit()
            server.stop()
            Cache.clearCaches(false)
            JobSupport.resetPicasso()
        }
    }

    @Test
    fun pdfPickedOnTheImportScreenIsUploadedAndStopsAtTheCreditCheck() = onHome(false) { server, me, _, home ->
        val app = RuntimeEnvironment.getApplication()
        val main = home.get()
        val screen = openImportScreen(app, main)

        // The picked file opens with a password: the import screen asks for it
        pick(main, File(app.filesDir, "brochure.pdf").also { pdf(it, 2, "sesame") })
        // The password screen is built from the intent that the import started, and its dialog
        // takes the password used to encrypt the file.
        Robolectric.buildActivity(PdfPasswordActivity::class.java, started(app, main, PdfPasswordActivity::class.java)).setup()
        (ShadowDialog.getLatestDialog() as AlertDialog).apply {
            findViewById<EditText>(android.R.id.input)!!.setText("sesame")
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }

        // With it, the file is uploaded and the service goes on from its link: font check, design, credits
        assertTrue(runServices(app) { screen.requireView().findViewById<TextView>(R.id.tvStatus).text.startsWith("Oops you don't have enough credits") })
        // The backend's PDF designs for company 1, where the upload stopped at the credit check;
        // the first one is the brochure.
        val design = JSONArray(JobSupport.call(server, me, "GET", "brand/companies/1/designs?pdf")).getJSONObject(0)
        // Comparing pairs checks the name and the PDF flag in one assertion.
        assertEquals("brochure.pdf" to true, design.getString("name") to design.getBoolean("is_pdf"))
    }

    @Test
    fun workspaceUserImportsTwoPdfsThatOpenInTheEditorFromTheProjectsTab() = onHome(true) { server, me, companyId, home ->
        val app = RuntimeEnvironment.getApplication()
        val main = home.get()
        val screen = openImportScreen(app, main)
        fun status() = screen.requireView().findViewById<TextView>(R.id.tvStatus).text.toString()
        // The expected status while processing: the "we will tell you" line, a newline, then the
        // processing text with the file name.
        fun processing(name: String) = main.getString(R.string.we_will_tell_you_when_its_ready) + "\n" + main.getString(R.string.processing_s, name)
        // The finished import comes as a notification: seen there, the import screen tells it
        fun seeNotifications(docs: Int) {
            // Home is paused while the notifications screen is up and resumed after, as when the
            // user leaves and comes back.
            home.pause()
            val feed = Robolectric.buildActivity(NotificationsActivity::class.java).setup()
            // Waits until the feed holds exactly docs items of object type "doc", one for each
            // finished import.
            assertTrue(JobSupport.waitFor { feed.get().items.count { it.objectType == "doc" } == docs })
            feed.pause().stop().destroy()
            home.resume()
        }

        // A workspace's plan takes no credits: the brochure is imported
        pick(main, File(app.filesDir, "brochure.pdf").also { pdf(it, 2, "") })
        // The brochure has an empty user password, so it goes straight to processing without a
        // password prompt.
        assertTrue(runServices(app) { status() == processing("brochure.pdf") })
        seeNotifications(1)
        assertEquals(main.getString(R.string.successfully_imported_s, "brochure.pdf"), status())

        // The flyer's font is neither in it nor in the brand kit: the font screen lists it and takes a Google font
        pick(main, File(app.filesDir, "flyer.pdf").also { pdf(it, 1, "", "Garamond") })
        // Garamond is not embedded in the flyer, so the import starts the font screen instead of
        // processing.
        val fonts = Robolectric.buildActivity(PdfImportActivity::class.java, started(app, main, PdfImportActivity::class.java)).setup().get()
        val list = fonts.recyclerView
        list.measure(1080, 1920); list.layout(0, 0, 1080, 1920)
        // single fails unless exactly one laid-out row shows Garamond.
        val row = (0 until list.childCount).map { list.getChildAt(it) }.single { it.findViewById<TextView>(R.id.tvName)?.text == "Garamond" }
        row.findViewById<View>(R.id.bReplaceWithGoogleFont).performClick()
        val google = shown<GoogleFontPicker>(fonts)
        // The Google font list loads asynchronously; Pacifico must be offered before its row can
        // be tapped.
        assertTrue(JobSupport.waitFor { google.items.any { it.getVariantName() == "Pacifico" } })
        tapRow(google, google.items.first { it.getVariantName() == "Pacifico" })
        // The font screen finishes once the replacement is picked, and the import goes on to
        // processing.
        assertTrue(runServices(app) { fonts.isFinishing && status() == processing("flyer.pdf") })
        // The picked Google font is added to the workspace's font assets on the backend.
        assertTrue(JobSupport.call(server, me, "GET", "brand/companies/$companyId/assets/fonts").contains("Pacifico"))
        seeNotifications(2)
        assertEquals(main.getString(R.string.successfully_imported_s, "flyer.pdf"), status())

        // The workspace's projects tab lists both: each opens in the editor
        projectsTab(main)
        val projects = shown<UserProjects>(main)
        // Only Project items are counted, since the list may hold items of other kinds.
        assertTrue(JobSupport.waitFor { projects.items.count { it is Project } == 2 })
        for ((name, pages) in listOf("brochure.pdf" to 2, "flyer.pdf" to 1)) {
            // Titles are compared ignoring case.
            tapRow(projects, projects.items.first { (it as? Project)?.title.equals(name, true) })
            val editor = Robolectric.buildActivity(DesignEditorActivity::class.java, started(app, main, DesignEditorActivity::class.java)).setup().get()
            // The editor's page count matches the page count of the source PDF: 2 for the brochure
            // and 1 for the flyer.
            assertEquals(name, pages, editor.project!!.pages.size)
            // The editor's web view was last asked to load this project's id, starting at page
            // "1".
            assertEquals("AppBridge.editor.call(\"load_project\", \"${editor.project!!.id}\", \"1\")", shadowOf(editor.webView!!).lastEvaluatedJavascript)
        }
        // Back in the user's own space, as the other test starts
        var back = false
        // The callback sets back, and the test waits until it is set.
        switchCompany(1, main) { back = it }
        assertTrue(JobSupport.waitFor { back })
    }

    /** A PDF project's export sheet, as the viewer opens it: Save writes the PDF to the downloads and tells so. */
    @Test
    fun theExportSheetsSaveDownloadsThePdf() = onHome(false) { _, _, _, home ->
        val main = home.get()
        // A 1-page file with an empty user password in the cache directory; the name has a space
        // in it.
        val file = File(main.cacheDir, "T3 export.pdf").also { pdf(it, 1, "") }
        // Opens the export sheet for a project made from that path, with "viewer_screen" as where
        // it was opened from.
        main.exportProjectPdf(Project.fromPdfPath(file.path), "viewer_screen")
        shown<ExportRawPdfFragment>(main).requireView().findViewById<View>(R.id.bSave).performClick()
        // Done when the Material snackbar text mentions the exported file's name.
        assertTrue(JobSupport.waitFor { main.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.contains(file.name) == true })
    }
}
