/*
 * Dialog action that stores true under a per-project key in usage preferences when a project id is
 * set, then starts a problem report tagged report_pdf.
 */
package com.dorderio.app.activity.main

import android.content.DialogInterface
import com.dorderio.app.utilities.reportProblem
import com.dorderio.app.utilities.usagePrefs
import app.util.Prefs.putBoolean as storeBoolean

internal class ReportPdfCallback(
    private val activity: DesignEditorActivity
) : (DialogInterface) -> Unit {
    override fun invoke(it: DialogInterface) {
        if (activity.projectId != null)
            storeBoolean(usagePrefs(), "prefsKeyProjectWasRated_${activity.projectId}", true)
        activity.reportProblem("report_pdf")
    }
}
