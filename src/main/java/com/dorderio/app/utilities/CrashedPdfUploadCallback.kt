/*
 * Runs when the crashed PDF upload reports back. It logs the URL and, only with project consent,
 * passes that URL to sendFallbackRequest. Once the upload state is COMPLETED, it starts an upload
 * of the recent log wrapped as HTML, and CrashedPdfLogUploadCallback handles that upload's result.
 */
package com.dorderio.app.utilities

import android.content.Context
import com.dorderio.app.utilities.SubmitFeedbackAction.Companion.sendFallbackRequest
import java.io.File
import logging.logWarning
import kotlin.jvm.internal.Lambda
import org.json.JSONObject

internal class CrashedPdfUploadCallback(private val hasProjectConsent: Boolean, private val context: Context, private val recent: File, private val folder: String, private val joData: JSONObject, private val ticketId: String?, private val joParams: JSONObject, private val type: Support, private val sendFallbackToPremium: Boolean) : Lambda<Unit>(4), (FileUpload, String, String, Boolean) -> Unit {
    override fun invoke(upload: FileUpload, url: String, ignored: String, ignored2: Boolean) {
        logWarning("Crashed PDF: ${resolveLogUrl(url, url)}")

        // Without consent, the PDF URL is only logged and is never sent; the log upload below
        // still runs.
        if (hasProjectConsent)
            sendFallbackRequest(joData, context, ticketId, joParams, type, sendFallbackToPremium, upload, url.toLoggableUrl(), ignored2, "crashed_pdf")

        // Only the COMPLETED state starts the log upload; for any other state the handling ends
        // here.
        if (upload == FileUpload.COMPLETED) {
            val htmlLog = recent.wrapContentInHtml()

            context.uploadFileToS3Defaults(htmlLog, folder, onUploadCompleted = CrashedPdfLogUploadCallback(joData, context, ticketId, joParams, type, sendFallbackToPremium))
        }
    }
}
