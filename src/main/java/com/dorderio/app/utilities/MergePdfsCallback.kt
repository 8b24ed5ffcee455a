/*
 * Continues a PDF merge once a grant result arrives. A denial shows an error. A user without a
 * paid plan or the free-downloads preference must first obtain a PDF credit. Anyone else goes
 * straight to logging the download and merging the projects. Each branch acts only if
 * dismissDialog() returns true, so work stops once the dialog has already been dismissed.
 */
package com.dorderio.app.utilities

import app.billing2.AnalyticsLogger
import app.billing2.ImportedPdfDownloader
import com.dorderio.app.model.Project
import app.util.Prefs
import com.dorderio.core.activity.ToolbarActivity

class MergePdfsCallback(private val thisMergePdfs: ToolbarActivity, private val projects: ArrayList<Project>) : (Boolean) -> Unit {
    private val from = "feed"

    override fun invoke(granted: Boolean) {
        if (!granted) {
            if (thisMergePdfs.dismissDialog())
                thisMergePdfs.showUnknownError()
        } else if (!hasPaidPlan() && !Prefs.getDefaultPreferences().getBoolean("prefsKeyFreePdfDownloads", false)) {
            // The credit is requested only while the progress dialog is still showing; otherwise
            // the flow ends silently.
            if (thisMergePdfs.isDialogShowing())
                thisMergePdfs.requestPdfCredit {
                    if (thisMergePdfs.dismissDialog()) {
                        // A null credit result is treated as failure and shows the error.
                        if (it != null) {
                            AnalyticsLogger.logDownload("merge pdf", from)
                            ImportedPdfDownloader(thisMergePdfs, projects).downloadOrMergePdf()
                        } else {
                            thisMergePdfs.showUnknownError()
                        }
                    }
                }
        } else {
            if (thisMergePdfs.dismissDialog()) {
                AnalyticsLogger.logDownload("merge pdf", from)
                ImportedPdfDownloader(thisMergePdfs, projects).downloadOrMergePdf()
            }
        }
    }
}
