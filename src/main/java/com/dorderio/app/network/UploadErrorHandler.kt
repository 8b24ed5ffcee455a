/*
 * Logs an Edit PDF fail analytics event with the given message when the service enables analytics.
 */
package com.dorderio.app.network

import analytics.Analytics

class UploadErrorHandler(
    protected val service: PdfUploadService
) : (String) -> Unit {

    override fun invoke(message: String) {
        if (service.isAnalyticsEnabled)
            Analytics.logEvent("Edit PDF fail", mapOf("error" to message))
    }
}
