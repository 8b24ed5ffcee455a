package com.dorderio.app.model

import com.dorderio.core.util.enumName
import analytics.Analytics

enum class ExportFlow {
    SHARE,
    DOWNLOAD,
    CONVERT,
    PRINT,
    SCHEDULE;

    /**
     * The screen the export was started from, as logged with it.
     */
    var source: String? = null

    fun logExport(from: String) {
        Analytics.track(
            "Export",
            mapOf("from" to if (this == SHARE) from else "${from}_${enumName()}")
        )
    }
}
