/*
 * Exercises the app's file conversion flows in Robolectric: documents and PDFs shared or linked to
 * FileConversionActivity, and the tools on the Convert screen reached from home. The host starts
 * no services, so runServices builds and runs each service the app queues until a condition holds.
 * downloadFromNotifications opens the notifications screen and taps a result's link, returning the
 * URL the shadow DownloadManager recorded. Tests then fetch that URL and check the PDFs, zips or
 * images with PDFBox and ImageIO. Each test stops its servers and resets Picasso in finally; the
 * Convert screen tests also clear the cached preferences there.
 */
package com.dorderio.app.jobs

import android.content.Intent
import android.net.Uri
import com.dorderio.app.FileConversionActivity
import com.dorderio.app.network.ConvertToPdfService
import com.dorderio.app.network.PdfConvertService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Convert files to PDF (a document shared with the app → FileConversionActivity). */
@RunWith(RobolectricTestRunner::class)
class ConvertJobTest {
    /**
     * A shared .docx must make the activity start ConvertToPdfService with the DOCX format's
     * ordinal under index, and then finish.
     */
    @Test
    fun sharedWordDocumentStartsTheConversionToPdf() {
        val server = JobSupport.startBackend()
        try {
            JobSupport.signIn(server.url(), "t3-${System.nanoTime()}@example.com", JobSupport.SignInStore.LOGIN_INFO)
            val app = RuntimeEnvironment.getApplication()
            // Storage permissions are granted before the intent is sent, so the run does not
            // depend on a permission prompt.
            shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
            // The file is 64 bytes of value 1. The test checks only which service starts and with
            // what index, not the conversion itself.
            val doc = File(app.cacheDir, "report.docx").apply { writeBytes(ByteArray(64) { 1 }) }
            val intent = Intent(app, FileConversionActivity::class.java).setAction(Intent.ACTION_SEND)
                .setType("application/vnd.openxmlformats-officedocument.wordprocessingml.document")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(doc))
            val activity = Robolectric.buildActivity(FileConversionActivity::class.java, intent).setup().get()
            var service: Intent? = null
            // waitFor's result is not asserted here. A service that never starts leaves service
            // null, and the next assertion fails.
            JobSupport.waitFor(5000) { service = shadowOf(app).nextStartedService; service != null }
            assertEquals(ConvertToPdfService::class.java.name, service?.component?.className)
            assertEquals(ConvertToPdfService.Format.DOCX.ordinal, service!!.getIntExtra("index", -1))
            assertTrue(activity.isFinishing)
        } finally {
            server.stop()
            JobSupport.resetPicasso()
        }
    }

    /**
     * A PDF link that fails to download must end the screen with the missing-file toast. Once the
     * site is back, opening the same link must download it and offer the PDF tools.
     */
    @Test
    fun pdfLinkThatFailedToDownloadIsFetchedAgainWhenOpenedOnceMore() {
        val server = JobSupport.startBackend()
        // The site the link points to: busy at first (an error page), then it serves the PDF
        val up = java.util.concurrent.atomic.AtomicBoolean(false)
        // Port 0 lets the system choose a free loopback port, which is read back from
        // site.address.port when the link is built.
        val site = com.sun.net.httpserver.HttpServer.create(java.net.InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), 0), 0)
        site.createContext("/docs/") { ex ->
            val body = if (up.get()) pdf("offer.pdf").readBytes() else "<html>Service unavailable</html>".toByteArray()
            // The length sent must match the body: either the PDF's bytes with 200, or the HTML
            // text with 503.
            ex.sendResponseHeaders(if (up.get()) 200 else 503, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        site.start()
        try {
            JobSupport.signIn(server.url(), "t3-${System.nanoTime()}@example.com", JobSupport.SignInStore.LOGIN_INFO)
            val app = RuntimeEnvironment.getApplication()
            shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
            // A PDF link tapped in the browser and opened with the app
            fun open() = Robolectric.buildActivity(FileConversionActivity::class.java, Intent(app, FileConversionActivity::class.java)
                .setAction(Intent.ACTION_VIEW).setDataAndType(Uri.parse("http://localhost:${site.address.port}/docs/offer.pdf"), "application/pdf")).setup().get()
            val failed = open()
            // The wait allows 5000 for the network round trip; the failed download must end with
            // the activity finishing.
            assertTrue(JobSupport.waitFor(5000) { failed.isFinishing })
            assertEquals(app.getString(com.dorderio.certificates.R.string.the_selected_file_seems_to_be_missing), org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
            // Once the site is back, the same link downloads the PDF: the user splits it
            up.set(true)
            open()
            var options: androidx.appcompat.app.AlertDialog? = null
            assertTrue(JobSupport.waitFor(5000) { options = org.robolectric.shadows.ShadowDialog.getLatestDialog() as? androidx.appcompat.app.AlertDialog; options?.listView != null })
            // The options list has two entries, edit and view, before the PDF tools. A tool's row
            // is therefore 2 plus its Action ordinal; here that is SPLIT_PDF.
            options!!.listView.performItemClick(null, 2 + PdfConvertService.Action.SPLIT_PDF.ordinal, 0L)
            var service: Intent? = null
            JobSupport.waitFor(5000) { service = shadowOf(app).nextStartedService; service != null }
            // The service's item extra is a local file path. Loading it must give the one-page PDF
            // the site now serves, proving the second open fetched it afresh.
            assertEquals(1, com.tom_roush.pdfbox.pdmodel.PDDocument.load(File(service!!.getStringExtra("item")!!)).use { it.numberOfPages })
        } finally {
            site.stop(0)
            server.stop()
            JobSupport.resetPicasso()
        }
    }

    /** A PDF of [pages] blank pages, as the device would hold it. */
    private fun pdf(name: String, pages: Int = 1): File = File(RuntimeEnvironment.getApplication().filesDir, name).also { f ->
        com.tom_roush.pdfbox.pdmodel.PDDocument().use { d -> repeat(pages) { d.addPage(com.tom_roush.pdfbox.pdmodel.PDPage()) }; d.save(f) }
    }

    /** Shares [pdf] with the app and picks [tool] in the options it offers: edit, view, then the PDF tools. */
    private fun sharePdfAndPick(pdf: File, tool: PdfConvertService.Action) {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
        val intent = Intent(app, FileConversionActivity::class.java).setAction(Intent.ACTION_SEND).setType("application/pdf")
            .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(pdf))
        Robolectric.buildActivity(FileConversionActivity::class.java, intent).setup()
        // The options dialog appears only after the activity has read the file, hence the wait
        // before the latest dialog is cast.
        assertTrue(JobSupport.waitFor(5000) { org.robolectric.shadows.ShadowDialog.getLatestDialog() is androidx.appcompat.app.AlertDialog })
        val options = org.robolectric.shadows.ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        options.listView.performItemClick(null, 2 + tool.ordinal, 0L)
    }

    /**
     * A shared two-page PDF is split. The first service run must post an action-required
     * notification, and tapping it opens the page picker on home. After all pages are confirmed,
     * the result reaches the user's notifications as a zip of two one-page PDFs.
     */
    @Test
    fun sharedPdfIsSplitForASignedInUser() {
        val server = JobSupport.startBackend()
        // home is declared outside try so that finally can pause, stop and destroy it even when an
        // assertion fails midway.
        var home: org.robolectric.android.controller.ActivityController<com.dorderio.app.activity.main.MainActivity>? = null
        try {
            val me = JobSupport.signIn(server.url(), "t3-${System.nanoTime()}@example.com", JobSupport.SignInStore.LOGIN_INFO)
            val app = RuntimeEnvironment.getApplication()
            sharePdfAndPick(pdf("report.pdf", 2), PdfConvertService.Action.SPLIT_PDF)
            var service: Intent? = null
            JobSupport.waitFor(5000) { service = shadowOf(app).nextStartedService; service != null }
            assertEquals(PdfConvertService::class.java.name, service?.component?.className)
            assertEquals(PdfConvertService.Action.SPLIT_PDF.ordinal, service!!.getIntExtra("index", -1))
            // Once uploaded, a notification asks for the user's choice; tapping it opens the page picker on that file
            Robolectric.buildService(PdfConvertService::class.java, service).create().startCommand(0, 1)
            val asked = app.getString(com.dorderio.certificates.R.string.action_required_for_s, "report.pdf")
            var ask: android.app.Notification? = null
            // The notification is matched by any extra whose string value equals the
            // action_required text for report.pdf, rather than by a particular extras key.
            assertTrue(runServices(app) { ask = shadowOf(app.getSystemService(android.app.NotificationManager::class.java)).allNotifications
                .firstOrNull { n -> n.extras.keySet().any { n.extras.get(it)?.toString() == asked } }; ask != null })
            // The notification's content PendingIntent is unwrapped to its saved intent, which
            // starts RedirectActivity. The intent that activity then starts builds MainActivity.
            val redirect = Robolectric.buildActivity(com.dorderio.app.RedirectActivity::class.java, shadowOf(ask!!.contentIntent).savedIntent).setup().get()
            home = Robolectric.buildActivity(com.dorderio.app.activity.main.MainActivity::class.java, JobSupport.nextStarted(redirect)).setup()
            var pages: com.dorderio.app.widget.ProjectPagesPicker? = null
            // lastOrNull takes the most recently added ProjectPagesPicker.
            assertTrue(JobSupport.waitFor { pages = home!!.get().supportFragmentManager.fragments.filterIsInstance<com.dorderio.app.widget.ProjectPagesPicker>().lastOrNull(); pages != null })
            pages!!.requireView().findViewById<android.view.View>(com.dorderio.certificates.R.id.bSelectAll).performClick()
            (pages!!.dialog as androidx.appcompat.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
            // The stand-in splits it; the user downloads its two pages from the notifications
            assertTrue(runServices(app) { JobSupport.call(server, me, "GET", "inkive/checknotifications").contains("\"notifications\":1") })
            val url = downloadFromNotifications(app)
            val counts = ArrayList<Int>()
            // Each zip entry is loaded as a PDF and its page count collected. A two-page file
            // split into one page per file gives [1, 1].
            java.util.zip.ZipInputStream(java.net.URL(url).openStream()).use { zip -> while (zip.nextEntry != null) counts += com.tom_roush.pdfbox.pdmodel.PDDocument.load(zip.readBytes()).use { it.numberOfPages } }
            // The URL is passed as the failure message, so a mismatch shows which file was
            // fetched.
            assertEquals(url, listOf(1, 1), counts)
        } finally {
            home?.pause()?.stop()?.destroy()
            // Clearing the preferences keeps the config the services fetched from reaching the
            // next test.
            app.util.Prefs.getPreferences(null).edit().clear().commit()
            server.stop()
            JobSupport.resetPicasso()
        }
    }

    /**
     * PDF to JPG on the Convert screen. A three-page PDF is picked and all of its pages chosen.
     * The zip downloaded from the notifications must then hold three images, each 612 pixels wide.
     */
    @Test
    fun convertScreenTurnsThePagesOfAPdfIntoJpgsDownloadedFromTheNotifications() {
        val server = JobSupport.startBackend()
        var home: org.robolectric.android.controller.ActivityController<com.dorderio.app.activity.main.MainActivity>? = null
        try {
            val me = JobSupport.signIn(server.url(), "t3-${System.nanoTime()}@example.com", JobSupport.SignInStore.LOGIN_INFO)
            val app = RuntimeEnvironment.getApplication()
            // openConvertScreen grants the storage permissions and follows the CONVERT link into
            // home.
            home = openConvertScreen(app)
            val main = home.get()
            val screen = main.supportFragmentManager.fragments.filterIsInstance<com.dorderio.app.fragments.ConvertFiles>().first()
            // PDF to JPG asks for a PDF: one of three pages
            screen.requireView().findViewById<android.view.View>(com.dorderio.certificates.R.id.bPdfToJpg).performClick()
            var picker: app.picker.FilePickerFragment? = null
            assertTrue(JobSupport.waitFor { picker = main.supportFragmentManager.fragments.filterIsInstance<app.picker.FilePickerFragment>().lastOrNull(); picker != null })
            // The picker's result is delivered by calling onActivityResult directly, with the URI
            // of a freshly written three-page PDF.
            picker!!.onActivityResult(1, android.app.Activity.RESULT_OK, Intent().setData(Uri.fromFile(pdf("report.pdf", 3))))
            // Once uploaded it asks which pages: all of them
            var pages: com.dorderio.app.widget.ProjectPagesPicker? = null
            // The upload runs in a service, so runServices keeps starting queued services until
            // the page picker appears.
            assertTrue(runServices(app) { pages = main.supportFragmentManager.fragments.filterIsInstance<com.dorderio.app.widget.ProjectPagesPicker>().lastOrNull(); pages != null })
            // A tap on the second page ticks it and keeps the three pages listed
            assertTrue(JobSupport.waitFor { pages!!.items.size == 3 })
            // tapItem taps the row at index 1. selected[1] must then be true, while items stays at
            // three.
            JobSupport.tapItem(pages!!, 1)
            assertEquals(listOf(3, true), listOf(pages!!.items.size, pages!!.selected[1]))
            // Select all and then the dialog's positive button confirm every page.
            pages!!.requireView().findViewById<android.view.View>(com.dorderio.certificates.R.id.bSelectAll).performClick()
            (pages!!.dialog as androidx.appcompat.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
            // They are sent to pdftoimage; its result comes to the user's notifications
            assertTrue(runServices(app) { JobSupport.call(server, me, "GET", "inkive/checknotifications").contains("\"notifications\":1") })
            // Tapping it there downloads the pages rendered as JPEGs, in one zip
            val url = downloadFromNotifications(app)
            // The URL must point under /engine/results/ and end in .zip.
            assertTrue(url, url.contains("/engine/results/") && url.endsWith(".zip"))
            val widths = ArrayList<Int>()
            java.util.zip.ZipInputStream(java.net.URL(url).openStream()).use { zip -> while (zip.nextEntry != null) widths += javax.imageio.ImageIO.read(zip).width }
            // There must be one image per page, three in all, each 612 pixels wide.
            assertEquals(listOf(612, 612, 612), widths)
        } finally {
            home?.pause()?.stop()?.destroy()
            app.util.Prefs.getPreferences(null).edit().clear().commit()
            server.stop()
            JobSupport.resetPicasso()
        }
    }

    /** Opens home on the Convert screen, as the app's CONVERT link does. */
    private fun openConvertScreen(app: android.app.Application) = run {
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
        // RedirectTarget.CONVERT.go starts an activity rather than showing one. The queued intent
        // is taken from the shadow application and used to build MainActivity.
        com.dorderio.app.utilities.RedirectTarget.CONVERT.go(app)
        Robolectric.buildActivity(com.dorderio.app.activity.main.MainActivity::class.java, shadowOf(app).nextStartedActivity).setup().also { home ->
            assertTrue(JobSupport.waitFor { home.get().supportFragmentManager.fragments.any { it is com.dorderio.app.fragments.ConvertFiles } })
        }
    }

    /** Opens the user's notifications, taps the result in [row] there and returns the URL it downloads. */
    private fun downloadFromNotifications(app: android.app.Application, row: Int = 0): String {
        val screen = Robolectric.buildActivity(com.dorderio.app.activity.main.NotificationsActivity::class.java).setup()
        val feed = screen.get()
        // Only items with objectType doc count. The wait needs more than row of them, so the
        // requested row exists.
        assertTrue(JobSupport.waitFor { feed.items.count { it.objectType == "doc" } > row })
        val list = feed.recyclerView
        // Plain ints are passed as measure specs. With no mode bits set, they mean UNSPECIFIED
        // with sizes 1080 and 1920; layout then fixes the bounds.
        list.measure(1080, 1920); list.layout(0, 0, 1080, 1920)
        // The notification text is a Spanned, and the result link is one of its ClickableSpans.
        val text = list.getChildAt(row).findViewById<android.widget.TextView>(com.dorderio.certificates.R.id.tvNotification).text as android.text.Spanned
        val downloads = shadowOf(app.getSystemService(android.app.DownloadManager::class.java))
        // The request count before the click is used as the new request's id when it is read back
        // at the end.
        val id = downloads.requestCount
        // The longest span by character length is taken as the result link and clicked with the
        // list as its view.
        text.getSpans(0, text.length, android.text.style.ClickableSpan::class.java).maxByOrNull { text.getSpanEnd(it) - text.getSpanStart(it) }!!.onClick(list)
        // The download is queued through services, so they are run until exactly one new request
        // is recorded.
        assertTrue(runServices(app) { downloads.requestCount == id + 1 })
        // The notifications screen is torn down before returning, so it is not left running into
        // later steps.
        screen.pause().stop().destroy() // and goes back
        return shadowOf(downloads.getRequest(id.toLong())).uri.toString()
    }

    /** Runs the services the app starts (the host starts none by itself) until [cond] holds. */
    private fun runServices(app: android.app.Application, cond: () -> Boolean) = JobSupport.waitFor(20_000) {
        // Each pass starts at most one queued service, with startId 1, then checks cond. waitFor
        // repeats this for up to 20_000, so services that queue further services run in turn.
        shadowOf(app).nextStartedService?.let { s ->
            @Suppress("UNCHECKED_CAST")
            Robolectric.buildService(Class.forName(s.component!!.className) as Class<android.app.Service>, s).create().startCommand(0, 1)
        }
        cond()
    }

    /**
     * Merge on the Convert screen. Two one-page PDFs are picked in turn, then both are uploaded,
     * listed and selected in the action mode. The merged download must have two pages.
     */
    @Test
    fun convertScreenMergesTwoPickedPdfs() {
        val server = JobSupport.startBackend()
        var home: org.robolectric.android.controller.ActivityController<com.dorderio.app.activity.main.MainActivity>? = null
        try {
            val me = JobSupport.signIn(server.url(), "t3-${System.nanoTime()}@example.com", JobSupport.SignInStore.LOGIN_INFO)
            val app = RuntimeEnvironment.getApplication()
            home = openConvertScreen(app)
            val main = home.get()
            val screen = main.supportFragmentManager.fragments.filterIsInstance<com.dorderio.app.fragments.ConvertFiles>().first()
            // The tools are shown; Merge asks for a PDF, uploads it, then asks for another
            screen.requireView().findViewById<android.view.View>(com.dorderio.certificates.R.id.bMergePdf).performClick()
            var answered: app.picker.FilePickerFragment? = null
            for (name in listOf("a.pdf", "b.pdf")) {
                var picker: app.picker.FilePickerFragment? = null
                // lastOrNull skips the picker already answered, so the second pass waits for the
                // new one opened after the first upload.
                assertTrue(name, runServices(app) { picker = main.supportFragmentManager.fragments.filterIsInstance<app.picker.FilePickerFragment>().lastOrNull { it !== answered }; picker != null })
                answered = picker
                // pdf(name) writes a fresh one-page file for each pick.
                picker!!.onActivityResult(1, android.app.Activity.RESULT_OK, Intent().setData(Uri.fromFile(pdf(name))))
            }
            // Both are uploaded to the stand-in and listed for the merge
            assertTrue(runServices(app) { screen.items.count { (it as? com.dorderio.app.model.Project)?.url?.startsWith("http") == true } == 2 })
            // Each uploaded file is fetched from its URL and must still be one page.
            for (p in screen.items) com.tom_roush.pdfbox.pdmodel.PDDocument.load(java.net.URL((p as com.dorderio.app.model.Project).url).readBytes()).use { assertEquals(1, it.numberOfPages) }
            assertEquals(2, screen.files.size)
            // The merge selection opens with one of them; the user taps the other's row, then Merge
            assertTrue(JobSupport.waitFor { screen.actionMode != null })
            val mode = screen.actionMode!!
            val list = screen.recyclerView
            var row: androidx.recyclerview.widget.RecyclerView.ViewHolder? = null
            // Layout is repeated inside the wait, because the row for the file whose title starts
            // with a may only exist after the list is laid out with current items.
            assertTrue(JobSupport.waitFor { list.measure(1080, 1920); list.layout(0, 0, 1080, 1920)
                row = list.findViewHolderForAdapterPosition(screen.items.indexOfFirst { (it as com.dorderio.app.model.Project).title.startsWith("a") }); row != null })
            row!!.itemView.performClick()
            // The action mode's title must then be the d_selected string formatted with 2.
            assertEquals(main.getString(com.dorderio.certificates.R.string.d_selected, 2), mode.title)
            // performIdentifierAction fires the merge menu item directly, without clicking the
            // toolbar.
            mode.menu.performIdentifierAction(com.dorderio.certificates.R.id.merge, 0)
            // The stand-in merges both; the result comes to the notifications, whence the user downloads it
            assertTrue(runServices(app) { JobSupport.call(server, me, "GET", "inkive/checknotifications").contains("\"notifications\":1") })
            val url = downloadFromNotifications(app)
            com.tom_roush.pdfbox.pdmodel.PDDocument.load(java.net.URL(url).readBytes()).use { assertEquals(url, 2, it.numberOfPages) }
        } finally {
            home?.pause()?.stop()?.destroy()
            // The config the services fetched (credits on) stays in the app's cached preferences otherwise
            app.util.Prefs.getPreferences(null).edit().clear().commit()
            server.stop()
            JobSupport.resetPicasso()
        }
    }

    /**
     * In a workspace, Projects > Create > Convert leads to the Convert screen. There, two images,
     * 300 and 800 pixels wide, are turned into PDFs one after another and downloaded. Each is
     * opened from the download snackbar and must be a single page as wide as its image.
     */
    @Test
    fun projectsTabTurnsTwoImagesIntoPdfsThatAreDownloaded() {
        val server = JobSupport.startBackend()
        var home: org.robolectric.android.controller.ActivityController<com.dorderio.app.activity.main.MainActivity>? = null
        try {
            val me = JobSupport.signIn(server.url(), "t3-${System.nanoTime()}@example.com", JobSupport.SignInStore.LOGIN_INFO)
            val app = RuntimeEnvironment.getApplication()
            shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
            JobSupport.downloadsInExternalStorage()
            // In a team's workspace, Projects tab > Create > Convert file
            JobSupport.enterWorkspace(server.url(), me)
            home = Robolectric.buildActivity(com.dorderio.app.activity.main.MainActivity::class.java).setup()
            val main = home.get()
            main.findViewById<com.dorderio.app.widget.AHBottomNavigation>(com.dorderio.certificates.R.id.bottomNavigation).getViewAtPosition(com.dorderio.app.BottomTab.PROJECTS.displayIndex)!!.performClick()
            var projects: com.dorderio.app.fragments.UserProjects? = null
            // The Projects fragment must be in R.id.container and have a view before bCreate is
            // looked up.
            assertTrue(JobSupport.waitFor { projects = main.supportFragmentManager.findFragmentById(com.dorderio.certificates.R.id.container) as? com.dorderio.app.fragments.UserProjects; projects?.view != null })
            projects!!.requireView().findViewById<android.view.View>(com.dorderio.certificates.R.id.bCreate).performClick()
            var create: app.picker.CreatePickerFragment? = null
            assertTrue(JobSupport.waitFor { create = main.supportFragmentManager.fragments.filterIsInstance<app.picker.CreatePickerFragment>().firstOrNull(); create?.view != null })
            val options = create!!.recyclerView
            options.measure(1080, 1920); options.layout(0, 0, 1080, 1920)
            // The CONVERT row is found by its position in the picker's items, then clicked through
            // its laid-out view holder.
            options.findViewHolderForAdapterPosition(create!!.items.indexOf(com.dorderio.app.model.CreateFlow.CONVERT))!!.itemView.performClick()
            var screen: com.dorderio.app.fragments.ConvertFiles? = null
            assertTrue(JobSupport.waitFor { screen = main.supportFragmentManager.fragments.filterIsInstance<com.dorderio.app.fragments.ConvertFiles>().firstOrNull(); screen?.view != null })
            // Image to PDF, twice: each picked image is uploaded and made a PDF by the engine, the result told in the notifications
            var answered: app.picker.FilePickerFragment? = null
            for ((k, name) in listOf("receipt.png", "whiteboard.png").withIndex()) {
                // The width 300 + 500 * k gives 300 pixels for k = 0 and 800 for k = 1, both 200
                // high. These widths are what the PDFs' pages must match.
                val image = File(app.filesDir, name).also { javax.imageio.ImageIO.write(java.awt.image.BufferedImage(300 + 500 * k, 200, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", it) }
                screen!!.requireView().findViewById<android.view.View>(com.dorderio.certificates.R.id.bImageToPdf).performClick()
                var picker: app.picker.FilePickerFragment? = null
                assertTrue(name, JobSupport.waitFor { picker = main.supportFragmentManager.fragments.filterIsInstance<app.picker.FilePickerFragment>().lastOrNull { it !== answered }; picker != null })
                answered = picker
                picker!!.onActivityResult(1, android.app.Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))
                // The expected count rises to k + 1, so each conversion must reach the
                // notifications before the next image is picked.
                assertTrue(name, runServices(app) { JobSupport.call(server, me, "GET", "inkive/checknotifications").contains("\"notifications\":${k + 1}") })
            }
            // Each result tapped there is downloaded; once a download is done the app offers to open it: a one-page PDF as wide as its image
            for (row in 0..1) downloadFromNotifications(app, row)
            val downloads = shadowOf(app.getSystemService(android.app.DownloadManager::class.java))
            val widths = HashMap<String, Int>()
            for (id in 0L..1L) {
                val request = shadowOf(downloads.getRequest(id))
                // The shadow DownloadManager only records requests. The test therefore fetches
                // each URL itself and writes it to the request's destination, creating the folders
                // first.
                File(request.destination.path!!).apply { parentFile!!.mkdirs() }.writeBytes(java.net.URL(request.uri.toString()).readBytes())
                // The status is set before the broadcast, so a query for this id made on receipt
                // reports success.
                request.status = android.app.DownloadManager.STATUS_SUCCESSFUL
                app.sendBroadcast(Intent(android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(android.app.DownloadManager.EXTRA_DOWNLOAD_ID, id))
                var open: android.view.View? = null
                // open is captured on each pass. The wait ends only when the snackbar text
                // contains this request's title.
                assertTrue(JobSupport.waitFor { open = main.findViewById(com.google.android.material.R.id.snackbar_action)
                    main.findViewById<android.widget.TextView>(com.google.android.material.R.id.snackbar_text)?.text?.contains(request.title) == true })
                open!!.performClick()
                // The snackbar action starts a view intent whose type must be application/pdf.
                val view = JobSupport.nextStarted(main)!!
                assertEquals("application/pdf", view.type)
                // Each PDF must have one page; the width of that page's media box is recorded
                // under the file's title.
                widths[request.title.toString()] = com.tom_roush.pdfbox.pdmodel.PDDocument.load(app.contentResolver.openInputStream(view.data!!)).use { assertEquals(1, it.numberOfPages); it.getPage(0).mediaBox.width.toInt() }
            }
            // Each title is the image's name plus .pdf, and each PDF must be as wide as its image:
            // 300 and 800.
            assertEquals(mapOf("receipt.png.pdf" to 300, "whiteboard.png.pdf" to 800), widths)
        } finally {
            home?.pause()?.stop()?.destroy()
            app.util.Prefs.getPreferences(null).edit().clear().commit()
            server.stop()
            JobSupport.resetPicasso()
        }
    }
}
