/*
 * Background task that writes the cropped preview bitmap to a JPEG cache file. It then records
 * that file on the activity as the current page's preview and runs andDo on the UI thread. It
 * recycles the bitmap, so the caller must not reuse it afterwards.
 */
package com.dorderio.app.activity.main

import android.graphics.Bitmap
import app.util.ThemeUtils.tempDir
import helpers.fileToUri
import app.model.DesignPage
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread
import java.io.File

class SaveDesignPreviewTask(
    private val page: DesignPage,
    private val activity: DesignEditorActivity,
    private val canvasBitmap: Bitmap,
    private val andDo: () -> Unit
) : (AnkoAsyncContext<DesignEditorActivity>) -> Unit {
    override fun invoke(asyncContext: AnkoAsyncContext<DesignEditorActivity>) {
        // The file is named by designId, so saving the same page again overwrites its earlier
        // preview. mkdirs creates the cache folder if it is missing.
        val localFile = File(File(tempDir, "svgCache").apply { mkdirs() }, "${page.designId}.jpg")

        // Save it as an image
        localFile.outputStream().use { os ->
            canvasBitmap.run {
                compress(Bitmap.CompressFormat.JPEG, 90, os)
                // Recycling must come after compress, since the pixels are needed while the JPEG
                // is written.
                recycle()
            }
        }

        // Set the preview file so it's immediately usable
        activity.pendingPageName = Pair(activity.currentPageNumber, localFile.fileToUri().toString())
        // pendingPageName is set before the UI-thread step, so andDo can read the new preview.
        asyncContext.uiThread(PreviewSavedCallback(andDo))
    }
}
