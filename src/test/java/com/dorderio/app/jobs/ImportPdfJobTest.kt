package com.dorderio.app.jobs

import android.app.Activity
import android.content.Intent
import android.content.DialogInterface
import android.net.Uri
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import app.picker.FilePickerFragment
import com.dorderio.app.Screen
import app.model.UploadNotification
import com.dorderio.app.model.Event
import com.dorderio.app.model.FileSource
import de.greenrobot.event.EventBus
import com.dorderio.app.activity.PdfImportActivity
import com.dorderio.app.activity.PdfPasswordActivity
import com.dorderio.app.network.PdfImportService
import com.dorderio.certificates.R
import com.dorderio.core.activity.ContainerActivity
import com.tom_roush.pdfbox.cos.COSDictionary
import com.tom_roush.pdfbox.cos.COSName
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.PDPage
import com.tom_roush.pdfbox.pdmodel.PDResources
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle
import com.tom_roush.pdfbox.pdmodel.common.PDStream
import com.tom_roush.pdfbox.pdmodel.encryption.AccessPermission
import com.tom_roush.pdfbox.pdmodel.encryption.StandardProtectionPolicy
import fragmentutils.fileType
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** Job 20: import a PDF to edit (IMPORT_PDF → ImportPdf → file picker → upload → font check → design). */
@RunWith(RobolectricTestRunner::class)
class ImportPdfJobTest {
    private val failures = mutableListOf<String>()

    /** What the import service reports to the screens when it stops short. */
    fun onEventMainThread(event: Event) {
        if (event.command == "cmdPdfImportFail") (event.payload as? UploadNotification)?.status?.let { failures.add(it) }
    }

    /** A PDF of [pages] A4 pages with a line of Helvetica text each, opened with [password]. */
    private fun pdf(file: File, pages: Int, password: String) = PDDocument().use { doc ->
        repeat(pages) { n ->
            val page = PDPage(PDRectangle.A4)
            val helvetica = COSDictionary().apply {
                setItem(COSName.TYPE, COSName.FONT); setItem(COSName.SUBTYPE, COSName.TYPE1); setName(COSName.BASE_FONT, "Helvetica")
            }
            page.resources = PDResources().apply { cosObject.setItem(COSName.FONT, COSDictionary().apply { setItem(COSName.getPDFName("F1"), helvetica) }) }
            val content = PDStream(doc)
            content.createOutputStream().use { it.write("BT /F1 24 Tf 72 720 Td (Page ${n + 1}) Tj ET".toByteArray()) }
            page.setContents(content)
            doc.addPage(page)
        }
        doc.protect(StandardProtectionPolicy("owner", password, AccessPermission()))
        doc.save(file)
    }

    @Test
    fun pdfPickedOnTheImportScreenIsUploadedAndImported() {
        val server = JobSupport.startBackend()
        try {
            val me = JobSupport.signIn(server.url(), "t3-${System.nanoTime()}@example.com", JobSupport.SignInStore.LOGIN_INFO)
            val app = RuntimeEnvironment.getApplication()
            shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
            val activity = Robolectric.buildActivity(ContainerActivity::class.java).setup().get()
            ContainerActivity.openScreen(activity, Screen.IMPORT_PDF)
            JobSupport.waitFor(500) { false }
            assertTrue(shadowOf(activity).clickMenuItem(R.id.import_pdf))
            var picker: FilePickerFragment? = null
            JobSupport.waitFor(2000) {
                picker = activity.supportFragmentManager.fragments.filterIsInstance<FilePickerFragment>().firstOrNull(); picker != null
            }
            assertNotNull(picker)
            assertEquals("application/pdf", picker!!.fileType)
            assertTrue(picker!!.items.toString(), FileSource.DOCUMENTS in picker!!.items)

            // The documents picker answers with the file, which opens with a password
            val brochure = File(app.filesDir, "brochure.pdf").also { pdf(it, 2, "sesame") }
            picker!!.onActivityResult(1, Activity.RESULT_OK, Intent().setData(Uri.fromFile(brochure)))

            // The import service reads the file; the import screen asks for its password
            var runs = 0
            var link: String? = null
            fun runImport() = shadowOf(app).nextStartedService?.takeIf { it.component?.className == PdfImportService::class.java.name }?.let {
                runs++
                link = it.getStringExtra("item")
                Robolectric.buildService(PdfImportService::class.java, it).create().startCommand(0, runs)
            }
            EventBus.getDefault().register(this)
            assertTrue(JobSupport.waitFor { runImport(); failures.any { it.startsWith("PDF is protected by a password") } })
            val passwordScreen = JobSupport.nextStarted(activity)!!
            assertEquals(PdfPasswordActivity::class.java.name, passwordScreen.component?.className)
            Robolectric.buildActivity(PdfPasswordActivity::class.java, passwordScreen).setup()
            (ShadowDialog.getLatestDialog() as AlertDialog).apply {
                findViewById<EditText>(android.R.id.input)!!.setText("sesame")
                getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            }

            // With it, the file is uploaded and the service goes on from its link: font check, design, credits
            assertTrue(JobSupport.waitFor(30_000) { runImport(); failures.any { it.startsWith("Oops you don't have enough credits") } })
            val design = JSONArray(JobSupport.call(server, me, "GET", "brand/companies/1/designs?pdf")).getJSONObject(0)
            assertEquals("brochure.pdf" to true, design.getString("name") to design.getBoolean("is_pdf"))
            // The font screen, as the import opens it for a link whose fonts need replacing
            assertFalse(Robolectric.buildActivity(PdfImportActivity::class.java, Intent().putExtra("item", link)).setup().get().isFinishing)
        } finally {
            EventBus.getDefault().unregister(this)
            server.stop()
            JobSupport.resetPicasso()
        }
    }
}
