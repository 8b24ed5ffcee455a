/*
 * Background task that reads a page's saved SVG file and then shows the restore-or-discard prompt
 * for it on the UI thread.
 */
package com.dorderio.app.activity.main

import helpers.readStream
import java.io.FileInputStream
import com.dorderio.core.util.Logger2
import org.jetbrains.anko.uiThread
import app.model.DesignPage
import org.jetbrains.anko.AnkoAsyncContext as AsyncContext

internal class RestoreVersionAsync(
    private val page: DesignPage,
    private val version: Int,
    private val activity: DesignEditorActivity
) : (AsyncContext<DesignEditorActivity>) -> Unit {

    override fun invoke(asyncContext: AsyncContext<DesignEditorActivity>) {
        try {
            // Any failure here, such as a missing file, is reported and no prompt is shown.
            val svg = FileInputStream(page.svgFile).readStream(true)

            asyncContext.uiThread(RestoreVersionPrompt(version, activity, svg, page))
        } catch (e: Throwable) {
            Logger2.report(Exception("Unable to restore version $version for project ${activity.project}" +
                " (ID ${activity.projectId}) and design ${page.designId}", e))
        }
    }
}
