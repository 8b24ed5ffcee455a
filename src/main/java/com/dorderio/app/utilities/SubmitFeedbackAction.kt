/*
 * Runs as the handler for a feedback API response. It takes the ticket id from the response data,
 * builds the external and internal feedback HTML files, and starts SubmitFeedbackWork on a
 * background thread with every collected field. The companion's sendFallbackRequest adds a key and
 * value to the JSON and posts a "FALLBACK" note to the ticket. It does this only when the fallback
 * is enabled and the upload completed.
 */
package com.dorderio.app.utilities

import android.app.Activity
import android.content.Context
import app.networkcheck.ApiResponse
import com.dorderio.app.model.Project
import com.dorderio.core.util.doAsyncDefault
import com.dorderio.core.util.optStringOrDefault
import org.json.JSONObject
import java.io.File
import java.util.Locale

class SubmitFeedbackAction(
    private val context: Activity, private val subscribed: Boolean, private val type: Support, private val joData: JSONObject,
    private val email: String?, private val userEmail: String?, private val screenshot: File?, private val log: File?,
    private val crashedPdf: Project?, private val externalTimeout: Boolean, private val externalPingUrl: String?,
    private val internalTimeout: Boolean, private val internalPingUrl: String?, private val weBrandTimeout: Boolean,
    private val cloudFrontTimeout: Boolean, private val s3Timeout: Boolean, private val joParams: JSONObject,
    private val subject: String?, private val comment: String?
) : (ApiResponse<JSONObject>) -> Unit {

    companion object {
        fun sendFallbackRequest(
            json: JSONObject, context: Context, ticketId: String?, joParams: JSONObject, support: Support, subscribed: Boolean,
            upload: FileUpload, value: String, fallbackEnabled: Boolean, key: String
        ) {
            // Any other upload state, or a disabled fallback, leaves the JSON untouched and sends
            // nothing.
            if (fallbackEnabled && upload == FileUpload.COMPLETED) {
                json.put(key, value)
                submitNote(context, ticketId, json, joParams, "FALLBACK $key: $value", support, subscribed)
            }
        }
    }

    override fun invoke(response: ApiResponse<JSONObject>) {
        // ticketId stays null when the response has no data or no ticket_id field, and it is
        // passed on that way.
        val ticketId = response.data?.let { optStringOrDefault("ticket_id", null, it) }
        // The path template's "%g" becomes "%d" and is filled with 0 here and 1 below, so one
        // template gives two files, such as "..._0.html" and "..._1.html".
        val feedbackHtmlPathExternal = getFeedbackHtmlPath(context).replace("%g", "%d").format(Locale.US, 0)
        val feedbackHtmlExternal = File(feedbackHtmlPathExternal)
        val feedbackHtmlPathInternal = getFeedbackHtmlPath(context).replace("%g", "%d").format(Locale.US, 1)
        val feedbackHtmlInternal = File(feedbackHtmlPathInternal)

        // Null strings are passed on as empty, and the work is treated as subscribed for a
        // PURCHASE request even if the user is not subscribed.
        context.doAsyncDefault(
            SubmitFeedbackWork(
                joData, email.orEmpty(), userEmail.orEmpty(), screenshot, context, log, feedbackHtmlExternal, feedbackHtmlInternal, crashedPdf,
                externalTimeout, externalPingUrl.orEmpty(), internalTimeout, internalPingUrl.orEmpty(), weBrandTimeout, cloudFrontTimeout,
                s3Timeout, response, joParams, type, subject.orEmpty(), comment.orEmpty(), subscribed || type == Support.PURCHASE, ticketId
            )
        )
    }
}
