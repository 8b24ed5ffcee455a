/*
 * Routes a click to one of two owners: kind 0 starts the DOWNLOAD export of an
 * ExportRawPdfFragment, and any other kind calls payWithDefaults on a LicensePayment. owner must
 * match kind, or the cast throws ClassCastException.
 */
package com.dorderio.app.utilities

import android.view.View
import com.dorderio.app.model.ExportFlow
import app.billing2.ExportRawPdfFragment

/**
 * kind picks how owner is cast: 0 means an ExportRawPdfFragment, and any other value means a
 * LicensePayment.
 */
class DownloadOrPayClickHandler(val owner: Any, val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            0 -> {
                owner as ExportRawPdfFragment
                owner.exportPdf(ExportFlow.DOWNLOAD)
            }
            else -> {
                // The pay button of a licence payment screen: LicensePayment checks the credits the
                // cart needs and the active state before paying.
                owner as LicensePayment
                owner.payWithDefaults()
            }
        }
    }
}
