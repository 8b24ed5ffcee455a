package com.dorderio.app.activity.main

import app.billing2.AnalyticsLogger
import androidx.appcompat.graphics.drawable.a_2

/**
 * Logs the new upload-original setting value to analytics.
 */
object UploadOriginalChanged : (Any) -> Unit {
    override fun invoke(value: Any) {
        a_2.A("enabled", value.toString(), AnalyticsLogger, "Upload original", 12)
    }
}
