package com.dorderio.app.jobs

import app.picker.FilePickerFragment
import com.dorderio.app.Screen
import com.dorderio.certificates.R
import com.dorderio.core.activity.ContainerActivity
import fragmentutils.fileType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Job 20: import a PDF to edit (IMPORT_PDF → ImportPdf → file picker). */
@RunWith(RobolectricTestRunner::class)
class ImportPdfJobTest {
    @Test
    fun importMenuOpensThePdfFilePicker() {
        val server = JobSupport.startBackend()
        try {
            JobSupport.signIn(server.url(), "t3-${System.nanoTime()}@example.com", JobSupport.SignInStore.LOGIN_INFO)
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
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
        } finally {
            server.stop()
            JobSupport.resetPicasso()
        }
    }
}
