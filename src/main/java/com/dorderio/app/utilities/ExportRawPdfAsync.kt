/*
 * Background half of a PDF export: it builds the exported file through DynamicTools.setPdfPassword
 * and then hands the result to ExportRawPdfAction on the UI thread.
 */
package com.dorderio.app.utilities

import com.dorderio.app.model.Project
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.dynamic.DynamicTools
import org.jetbrains.anko.uiThread
import org.jetbrains.anko.AnkoAsyncContext as AsyncContext
import java.io.File

internal class ExportRawPdfAsync(
    private val project: Project,
    private val activity: ToolbarActivity,
    private val newPassword: String?,
    private val packageName: String?,
    private val pages: List<Int>?,
    private val setPassword: Boolean,
    private val flattenAnnotations: Boolean,
    private val flattenRedactions: Boolean,
    private val flattenForms: Boolean,
    private val share: Boolean
) : (AsyncContext<ToolbarActivity>) -> Unit {
    override fun invoke(task: AsyncContext<ToolbarActivity>) {
        // If the weak reference no longer holds an activity, pdfWithOptions is null, and the
        // action then takes its null-file path.
        val pdfWithOptions = task.weakRef.get()?.let { activity ->
            val file = File(project.path)
            val name = file.name
            pages?.let { if (it.size != project.pages.size) it.toTypedArray().sorted() }
            // The new password is applied only when setPassword is true; otherwise null is passed.
            DynamicTools.setPdfPassword(activity, file, name, if (setPassword) newPassword else null)
        }

        // The constructor's activity becomes exportActivity, which is used for the download
        // manager and the error display.
        task.uiThread(ExportRawPdfAction(share, packageName, project, pdfWithOptions, activity))
    }
}
