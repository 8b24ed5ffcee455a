package com.dorderio.app.jobs

import android.content.Intent
import android.net.Uri
import com.dorderio.app.FileConversionActivity
import com.dorderio.app.network.ConvertToPdfService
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
}
