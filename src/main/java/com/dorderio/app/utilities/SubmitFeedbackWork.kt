/*
 * Runs inside an Anko async context to build and submit a support request. First it writes the
 * contact emails into joData. Then it starts an S3 upload for each attachment that exists, stores
 * each returned URL in joData, and lets the per-file callbacks report results through
 * sendFallbackRequest. Next it records which endpoints timed out in this attempt or within the
 * last five minutes. Finally it submits either as a note on the ticket or through the fallback
 * channel, depending on the earlier API response and ticketId.
 */
package com.dorderio.app.utilities

import android.content.Context
import android.text.format.DateUtils
import com.dorderio.app.model.Project
import org.jetbrains.anko.AnkoAsyncContext as AsyncContext
import java.io.File
import kotlin.jvm.internal.Lambda
import app.networkcheck.ApiResponse
import org.json.JSONObject
import com.dorderio.core.util.logError

internal class SubmitFeedbackWork(private val joData: JSONObject, private val email: String, private val userEmail: String, private val screenshot: File?, private val context: Context, private val log: File?, private val recent: File, private val older: File, private val crashedPdf: Project?, private val externalTimeout: Boolean, private val externalPingUrl: String, private val internalTimeout: Boolean, private val internalPingUrl: String, private val weBrandTimeout: Boolean, private val cloudFrontTimeout: Boolean, private val s3Timeout: Boolean, private val response: ApiResponse<JSONObject>, private val joParams: JSONObject, private val type: Support, private val subject: String, private val comment: String, private val sendFallbackToPremium: Boolean, private val ticketId: String?) : Lambda<Unit>(1), (AsyncContext<out Context>) -> Unit {
    /**
     * S3 folder shared by the screenshot and log uploads; the crashed PDF goes to "pdf" instead.
     */
    private val folder = "crash-screenshots"

    override fun invoke(ctx: AsyncContext<out Context>) {
        // UPLOAD SCREENSHOTS & LOG IN DATA

        joData.put("email", email)
        // The account email is added only when it differs from the contact email, so matching
        // addresses are stored once.
        if (email != userEmail)
            joData.put("account_email", userEmail)

        if (screenshot?.exists() == true) {
            val url = context.uploadFileToS3Defaults(screenshot, folder, onUploadCompleted = ScreenshotUploadCallback(joData, context, ticketId, joParams, type, sendFallbackToPremium))

            // The URL returned by the upload call is stored right away, while
            // ScreenshotUploadCallback receives the upload state separately.
            joData.put("screenshot", url)
        }

        if (log?.exists() == true) {
            val url = context.uploadFileToS3Defaults(log, folder, onUploadCompleted = EditorLogUploadCallback(joData, context, ticketId, joParams, type, sendFallbackToPremium))

            joData.put("editorLog", url)
        }

        if (recent.exists()) {
            // Rolling logs are wrapped as HTML before upload; CrashedPdfUploadCallback repeats
            // this conversion for the recent log.
            val htmlLog = recent.wrapContentInHtml()
            val url = context.uploadFileToS3Defaults(htmlLog, folder, onUploadCompleted = RollingLogRecentUploadCallback(joData, context, ticketId, joParams, type, sendFallbackToPremium))

            joData.put("rollingLogRecent", url)
        }

        if (older.exists()) {
            val htmlLog = older.wrapContentInHtml()
            val url = context.uploadFileToS3Defaults(htmlLog, folder, onUploadCompleted = RollingLogOlderUploadCallback(joData, context, ticketId, joParams, type, sendFallbackToPremium))

            joData.put("rollingLogOlder", url)
        }

        // The PDF is skipped if joData already holds a crashed_pdf entry or if the file is missing
        // on disk.
        if (crashedPdf != null && !joData.has("crashed_pdf") && File(crashedPdf.path).exists()) {
            // getString throws JSONException when project_consent is absent, so the key must be
            // present here; any value except "forbidden" counts as consent.
            val hasProjectConsent = joData.getString("project_consent") != "forbidden"
            val url = context.uploadFileToS3Defaults(File(crashedPdf.path), "pdf", extension = "pdf", onUploadCompleted = CrashedPdfUploadCallback(hasProjectConsent, context, recent, folder, joData, ticketId, joParams, type, sendFallbackToPremium))
            if (hasProjectConsent)
                // Without consent, the PDF is still uploaded, but its URL stays out of joData.
                joData.put("crashed_pdf", url?.toLoggableUrl())
        }

        // SUBMIT

        val timeouts = arrayListOf<String>()
        // One timestamp is used for all five checks, so they all measure against the same moment.
        val now = System.currentTimeMillis()

        // An endpoint is listed if it timed out now or if its stored last timeout is under five
        // minutes old. For example, a timeout three minutes ago gives 180,000 ms, which is below
        // the 300,000 ms limit, so the URL is added.
        if (externalTimeout || now - prefs(null).readLong("prefsKeyLastExternalTimeout") < 5 * DateUtils.MINUTE_IN_MILLIS)
            timeouts.add(externalPingUrl)
        if (internalTimeout || now - prefs(null).readLong("prefsKeyLastInternalTimeout") < 5 * DateUtils.MINUTE_IN_MILLIS)
            timeouts.add(internalPingUrl)
        if (weBrandTimeout || now - prefs(null).readLong("prefsKeyLastWeBrandTimeout") < 5 * DateUtils.MINUTE_IN_MILLIS)
            timeouts.add(webBrandUrl)
        if (cloudFrontTimeout || now - prefs(null).readLong("prefsKeyLastCloudFrontTimeout") < 5 * DateUtils.MINUTE_IN_MILLIS)
            timeouts.add("CloudFront")
        if (s3Timeout || now - prefs(null).readLong("prefsKeyLastS3Timeout") < 5 * DateUtils.MINUTE_IN_MILLIS)
            timeouts.add("S3")
        // Names are joined with ", " in check order, e.g. "CloudFront, S3".
        if (timeouts.isNotEmpty())
            joData.put("timeouts", timeouts.joinToString())

        when {
            // A status of 300 or more sends the data to the fallback channel, whatever ticketId
            // holds.
            response.code >= 300 -> {
                context.submitFallback(joData, joParams, type, subject, comment, sendFallbackToPremium)
            }
            ticketId != null -> {
                // Each joData entry becomes one "key: value <br/>" line, in the order keys()
                // yields them, and these lines form the note's description.
                val descriptionSb = StringBuilder()
                for (key in joData.keys())
                    descriptionSb.appendLine("${key}: ${joData[key]} <br/>")

                context.submitNoteOrFallback(ticketId, joData, joParams, descriptionSb.toString(), type, subject, comment, sendFallbackToPremium)
            }
            else -> {
                // Reached on a successful status with no ticket id; the status and body are logged
                // before falling back.
                logError(Exception("Failed to parse ticket data: ${response.code}, ${response.data}"))
                context.submitFallback(joData, joParams, type, subject, comment, sendFallbackToPremium)
            }
        }
    }
}
