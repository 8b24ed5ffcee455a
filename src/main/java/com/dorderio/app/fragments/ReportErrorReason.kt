/*
 * Writes a reason into the feedback JSON: a status text containing one fixed substring is reported
 * as unsupported_xfa_pdf, anything else as android_error.
 */
package com.dorderio.app.fragments

import app.model.UploadNotification
import org.json.JSONObject

class ReportErrorReason(private val status: UploadNotification) : (JSONObject) -> Unit {
    override fun invoke(it: JSONObject) {
        it.put("reason", if (status.status.contains("Adobe LiveCycle Forms Designer"))
                "unsupported_xfa_pdf"
            else
                "android_error")
    }
}
