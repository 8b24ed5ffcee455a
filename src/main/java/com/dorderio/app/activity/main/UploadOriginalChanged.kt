/*
 * Logs an analytics event that records the new setting value as its enabled string.
 */
package com.dorderio.app.activity.main

import app.billing2.AnalyticsLogger

object UploadOriginalChanged : (Any) -> Unit {
    override fun invoke(value: Any) {
        AnalyticsLogger.logEvent("Upload original", mapOf("enabled" to value.toString()))
    }
}
