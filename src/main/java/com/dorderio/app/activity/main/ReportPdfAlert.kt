package com.dorderio.app.activity.main

import com.dorderio.certificates.R
import ui.DialogBuilder

internal class ReportPdfAlert(private val activity: DesignEditorActivity) : (DialogBuilder) -> Unit {
    override fun invoke(alert: DialogBuilder) {
        // Positive button rates, negative button shares; both act on the same activity.
        alert.positiveButton(R.string.rate, ReportPdfRateClick(activity))
        alert.negativeButton(R.string.share, ReportPdfShareClick(activity))
    }
}
