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

/** Job 21: convert files to PDF (a document shared with the app → FileConversionActivity). */
@RunWith(RobolectricTestRunner::class)
class ConvertJobTest {
    @Test
    fun sharedWordDocumentStartsTheConversionToPdf() {
        val server = JobSupport.startBackend()
        try {
            JobSupport.signIn(server.url(), "t3-${System.nanoTime()}@example.com", JobSupport.SignInStore.LOGIN_INFO)
            val app = RuntimeEnvironment.getApplication()
            shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
            val doc = File(app.cacheDir, "report.docx").apply { writeBytes(ByteArray(64) { 1 }) }
            val intent = Intent(app, FileConversionActivity::class.java).setAction(Intent.ACTION_SEND)
                .setType("application/vnd.openxmlformats-officedocument.wordprocessingml.document")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(doc))
            val activity = Robolectric.buildActivity(FileConversionActivity::class.java, intent).setup().get()
            var service: Intent? = null
            JobSupport.waitFor(5000) { service = shadowOf(app).nextStartedService; service != null }
            assertEquals(ConvertToPdfService::class.java.name, service?.component?.className)
            assertEquals(ConvertToPdfService.Format.DOCX.ordinal, service!!.getIntExtra("index", -1))
            assertTrue(activity.isFinishing)
        } finally {
            server.stop()
            JobSupport.resetPicasso()
        }
    }

    /** A one-page PDF the stand-in makes, as the device would hold it. */
    private fun pdf(server: stubs.server.BackendServer, me: org.json.JSONObject, name: String): File {
        val design = org.json.JSONObject(JobSupport.call(server, me, "POST", "brand/companies/1/designs", org.json.JSONObject().put("name", name).toString()))
        val url = org.json.JSONArray(JobSupport.call(server, me, "POST", "submitorder/downloadfromeditor",
            org.json.JSONObject().put("book_id", design.getString("encoded_id")).put("format", "pdf").toString())).getString(0)
        return File(RuntimeEnvironment.getApplication().filesDir, name).apply { writeBytes(java.net.URL(url).readBytes()) }
    }

    @Test
    fun sharedPdfIsSplitForASignedInUser() {
        val server = JobSupport.startBackend()
        try {
            val me = JobSupport.signIn(server.url(), "t3-${System.nanoTime()}@example.com", JobSupport.SignInStore.LOGIN_INFO)
            val app = RuntimeEnvironment.getApplication()
            shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
            val report = pdf(server, me, "report.pdf")
            val intent = Intent(app, FileConversionActivity::class.java).setAction(Intent.ACTION_SEND).setType("application/pdf")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(report))
            Robolectric.buildActivity(FileConversionActivity::class.java, intent).setup()
            assertTrue(JobSupport.waitFor(5000) { org.robolectric.shadows.ShadowDialog.getLatestDialog() is androidx.appcompat.app.AlertDialog })
            // The options: edit, view, then the PDF tools
            val options = org.robolectric.shadows.ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
            options.listView.performItemClick(null, 2 + PdfConvertService.Action.SPLIT_PDF.ordinal, 0L)
            var service: Intent? = null
            JobSupport.waitFor(5000) { service = shadowOf(app).nextStartedService; service != null }
            assertEquals(PdfConvertService::class.java.name, service?.component?.className)
            assertEquals(PdfConvertService.Action.SPLIT_PDF.ordinal, service!!.getIntExtra("index", -1))
        } finally {
            server.stop()
            JobSupport.resetPicasso()
        }
    }

    @Test
    fun convertScreenMergesTwoPickedPdfs() {
        val server = JobSupport.startBackend()
        try {
            val me = JobSupport.signIn(server.url(), "t3-${System.nanoTime()}@example.com", JobSupport.SignInStore.LOGIN_INFO)
            val app = RuntimeEnvironment.getApplication()
            shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
            com.dorderio.app.utilities.RedirectTarget.CONVERT.go(app)
            val main = Robolectric.buildActivity(com.dorderio.app.activity.main.MainActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
            var screen: com.dorderio.app.fragments.ConvertFiles? = null
            assertTrue(JobSupport.waitFor { screen = main.supportFragmentManager.fragments.filterIsInstance<com.dorderio.app.fragments.ConvertFiles>().firstOrNull(); screen != null })
            // The tools are shown; Merge asks for a PDF, then for another
            screen!!.requireView().findViewById<android.view.View>(com.dorderio.certificates.R.id.bMergePdf).performClick()
            var answered: app.picker.FilePickerFragment? = null
            for (name in listOf("a.pdf", "b.pdf")) {
                var picker: app.picker.FilePickerFragment? = null
                assertTrue(name, JobSupport.waitFor { picker = main.supportFragmentManager.fragments.filterIsInstance<app.picker.FilePickerFragment>().lastOrNull { it !== answered }; picker != null })
                answered = picker
                picker!!.onActivityResult(1, android.app.Activity.RESULT_OK, Intent().setData(Uri.fromFile(pdf(server, me, name))))
            }
            var service: Intent? = null
            JobSupport.waitFor(5000) { service = shadowOf(app).nextStartedService; service?.component?.className == PdfConvertService::class.java.name }
            assertEquals(PdfConvertService.Action.MERGE_PDF.ordinal, service!!.getIntExtra("index", -1))
            assertEquals(2, screen!!.files.size)
        } finally {
            server.stop()
            JobSupport.resetPicasso()
        }
    }
}
