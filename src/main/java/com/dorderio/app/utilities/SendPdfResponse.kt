/*
 * Handles the server reply to a report upload. On any code below 300 it closes the dialog, shows a
 * finished toast and runs onSuccess. Otherwise it shows an error toast and sends the same report
 * by email instead.
 */
package com.dorderio.app.utilities

import com.dorderio.certificates.R
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.util.showToastRes
import resources.getString
import app.util.ThemeUtils.getString
import helpers.logInfo
import helpers.sendEmail
import app.networkcheck.ApiResponse
import org.json.JSONObject

internal class SendPdfResponse(
    private val activity: ToolbarActivity,
    private val onSuccess: () -> Unit,
    private val body: String,
    private val joData: JSONObject,
    private val subject: String
) : (ApiResponse<Any>) -> Unit {
    override fun invoke(response: ApiResponse<Any>) {
        logInfo("newadmin/bugtracker: ${response.code}")

        if (response.code < 300) {
            activity.dismissDialog()
            activity.showToastRes(R.string.finished)

            onSuccess()
        } else if (activity.dismissDialog()) {
            showRequestErrorToast(activity)
            // Use email as a fall back
            val multiValueExtras = StringBuilder(body).apply {
                append("\n\n\n\n")
                for (key in joData.keys()) {
                    if (key !in reservedFeedbackKeys)
                        append("$key: ${joData.get(key)}\n")
                }
            }
            sendEmail(
                activity,
                getString(R.string.pdf_at_dorderio_com),
                subject,
                multiValueExtras.toString()
            )
        }
    }
}
