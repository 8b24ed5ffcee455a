/*
 * Fills the report dialog with two buttons: rate, handled by ReportPdfRateClick, and share,
 * handled by ReportPdfShareClick.
 */
package com.dorderio.app.activity.main

import com.dorderio.certificates.R
import org.jetbrains.anko.AlertBuilder

internal class ReportPdfAlert(private val activity: DesignEditorActivity) : (AlertBuilder<*>) -> Unit {
    override fun invoke(alert: AlertBuilder<*>) {
        alert.positiveButton(R.string.rate, ReportPdfRateClick(activity))
        alert.negativeButton(R.string.share, ReportPdfShareClick(activity))
    }
}
