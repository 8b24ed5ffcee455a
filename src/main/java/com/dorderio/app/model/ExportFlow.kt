package com.dorderio.app.model

import com.dorderio.core.util.enumName
import analytics.Analytics

enum class ExportFlow {
    SHARE,
    DOWNLOAD,
    CONVERT,
    PRINT,
    SCHEDULE;

    fun logExport(from: String) {
        Analytics.track(
            "Export",
            mapOf("from" to if (this == SHARE) from else "${from}_${enumName()}")
        )
    }
}
