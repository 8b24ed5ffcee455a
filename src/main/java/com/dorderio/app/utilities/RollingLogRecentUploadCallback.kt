/*
 * Completion callback for the recent rolling log upload started by SubmitFeedbackWork. It passes
 * the upload state, the log URL and the fourth argument's flag to sendFallbackRequest under the
 * key "rollingLogRecent", along with the captured feedback data.
 */
package com.dorderio.app.utilities

import android.content.Context
import com.dorderio.app.utilities.SubmitFeedbackAction.Companion.sendFallbackRequest
import kotlin.jvm.internal.Lambda
import org.json.JSONObject

internal class RollingLogRecentUploadCallback(private val joData: JSONObject, private val context: Context, private val ticketId: String?, private val joParams: JSONObject, private val type: Support, private val sendFallbackToPremium: Boolean) : Lambda<Unit>(4), (FileUpload, String, String, Boolean) -> Unit {
    override fun invoke(upload: FileUpload, logUrl: String, ignored: String, ignored2: Boolean) {
        sendFallbackRequest(joData, context, ticketId, joParams, type, sendFallbackToPremium, upload, logUrl, ignored2, "rollingLogRecent")
    }
}
